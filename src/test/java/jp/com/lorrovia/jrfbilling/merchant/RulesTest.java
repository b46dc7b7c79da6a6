/*
 * Checks app helpers under Robolectric without launching any screen: ErrorHandler's mapping of
 * Volley errors to messages, the UtilityFunctions validators, JsonParser's error path against a
 * port nothing listens on, and PaginationController's five-item paging. The pager tests share the
 * fields pages, previous, next, one, two and records. pager() resets one and two to "1" and "2",
 * adds the items and calls setDefault. Each onPageChanged appends the page it is given to pages,
 * so pages.get(n) is the (n+1)th page delivered.
 */
package jp.com.lorrovia.jrfbilling.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jp.com.lorrovia.jrfbilling.merchant.callback.IPaginationCallback;
import jp.com.lorrovia.jrfbilling.merchant.callback.IResponseCallback;
import jp.com.lorrovia.jrfbilling.merchant.common.ErrorHandler;
import jp.com.lorrovia.jrfbilling.merchant.common.PaginationController;
import jp.com.lorrovia.jrfbilling.merchant.common.UtilityFunctions;
import jp.com.lorrovia.jrfbilling.merchant.jsonparser.JsonParser;

/** The rules the jobs rest on: ErrorHandler's precedence, the validators, a failed request, the paging rules. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Wraps a status and a UTF-8 body, with no headers, in a ServerError, so ErrorHandler sees
     * what a server reply with that status and body would give.
     */
    private String message(int status, String body) {
        return ErrorHandler.getErrorMessgae(context, new ServerError(
                new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8), false, 0, new ArrayList<>())));
    }

    @Test
    public void errorMessagePrecedenceIsNetworkThenCodeThenStatusThenMessage() {
        // A connection failure maps to the 40011 message before any status or body is considered.
        assertEquals(context.getString(R.string.error_message_error_code_40011),
                ErrorHandler.getErrorMessgae(context, new NoConnectionError()));
        // Code 40016 arrives with status 404; the expected result is the code's message, not the
        // 40007 message that 404 alone gives below.
        assertEquals("a code beats the status", context.getString(R.string.error_message_error_code_40016),
                message(404, "{\"code\":\"40016\",\"message\":\"server text\"}"));
        assertEquals("an unknown code keeps the server's message", "server text",
                message(400, "{\"code\":\"99999\",\"message\":\"server text\"}"));
        assertEquals("without a code a listed status beats the message",
                context.getString(R.string.error_message_error_code_40007), message(404, "{\"message\":\"server text\"}"));
        // Status 418 is not one with its own message, so the server's text is used; with no
        // message either, the result is the unknown-error string.
        assertEquals("server text", message(418, "{\"message\":\"server text\"}"));
        assertEquals(context.getString(R.string.error_message_unknown_error), message(418, "{}"));
        // With a body that is not JSON, 503 still maps to 40010, while 418 gives an empty string
        // rather than the unknown-error text.
        assertEquals("a body that is not JSON: status only", context.getString(R.string.error_message_error_code_40010),
                message(503, "<html/>"));
        assertEquals("", message(418, "<html/>"));
        // A VolleyError with no response, and a null error, both give the unknown-error string.
        assertEquals(context.getString(R.string.error_message_unknown_error), ErrorHandler.getErrorMessgae(context, new VolleyError()));
        assertEquals(context.getString(R.string.error_message_unknown_error), ErrorHandler.getErrorMessgae(context, null));
    }

    @Test
    public void validatorsAcceptOnlyWellFormedInput() {
        // Passwords must be 6 to 12 ASCII letters or digits: "abc12" has 5 characters,
        // "abcdef1234567" has 13, and a hyphen or full-width digits are refused; null gives false
        // instead of throwing.
        assertFalse(UtilityFunctions.isPasswordValid("abc12"));
        assertTrue(UtilityFunctions.isPasswordValid("abc123"));
        assertTrue(UtilityFunctions.isPasswordValid("abcdef123456"));
        assertFalse(UtilityFunctions.isPasswordValid("abcdef1234567"));
        assertFalse(UtilityFunctions.isPasswordValid("abc-123"));
        assertFalse(UtilityFunctions.isPasswordValid("abc１２３"));
        assertFalse(UtilityFunctions.isPasswordValid(null));

        assertTrue(UtilityFunctions.isAlphaNumeric("Staff01"));
        assertFalse(UtilityFunctions.isAlphaNumeric("staff_01"));
        assertTrue(UtilityFunctions.isContainDoubleByteCharacter("店"));
        assertFalse(UtilityFunctions.isContainDoubleByteCharacter("abc"));

        // A user id may be an email address or ASCII digits; letters alone and full-width digits
        // are refused.
        assertTrue(UtilityFunctions.isUserIdValid("someone@example.com"));
        assertTrue(UtilityFunctions.isUserIdValid("0123"));
        assertFalse(UtilityFunctions.isUserIdValid("abc"));
        assertFalse(UtilityFunctions.isUserIdValid("０１２"));

        // Equal dates pass, an unpadded month and day parse, a start after the end fails, and an
        // empty start fails.
        assertTrue(UtilityFunctions.isStartAndEndDateValid("2026/12/01", "2026/12/01"));
        assertTrue(UtilityFunctions.isStartAndEndDateValid("2026/9/5", "2026/12/01"));
        assertFalse(UtilityFunctions.isStartAndEndDateValid("2026/12/02", "2026/12/01"));
        assertFalse(UtilityFunctions.isStartAndEndDateValid("", "2026/12/01"));

        // Only whitespace counts as empty; text with spaces around it does not.
        assertFalse(UtilityFunctions.isStringNotEmpty("  "));
        assertTrue(UtilityFunctions.isStringNotEmpty(" a "));
    }

    @Test
    public void failedGetRequestReachesTheCallback() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port, and closing the socket at the end of the try block
        // leaves it with no listener, so the GET cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The callback cannot assign a local variable, so it stores the error in this one-element
        // array, which the idleUntil condition polls.
        VolleyError[] failed = new VolleyError[1];
        new JsonParser(new IResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                failed[0] = error;
            }
        }).getMethod("http://localhost:" + closedPort + "/none");
        // RulesTest does not extend AppTestBase, so it calls idleUntil statically.
        AppTestBase.idleUntil(() -> failed[0] != null);
        assertTrue(failed[0] instanceof NoConnectionError);
    }

    private List<List<?>> pages = new ArrayList<>();
    private final Button previous = new Button(context), next = new Button(context);
    private final TextView one = new TextView(context), two = new TextView(context), records = new TextView(context);

    private PaginationController<Integer> pager(int items) {
        one.setText("1");
        two.setText("2");
        PaginationController<Integer> pager = new PaginationController<>(context, new IPaginationCallback() {
            @Override
            public <T> void onPageChanged(ArrayList<T> list) {
                pages.add(list);
            }
        }, previous, next, one, two, records);
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < items; i++) list.add(i);
        pager.addItems(list);
        pager.setDefault();
        return pager;
    }

    /**
     * The tests read a button's enabled look only from its text colour: blue counts as active.
     */
    private boolean active(Button button) {
        return button.getCurrentTextColor() == ContextCompat.getColor(context, R.color.blue);
    }

    @Test
    public void pagingWalksFivesAndStopsAtTheEnds() {
        // Twelve items give pages [0..4], [5..9] and [10, 11], and the first record label reads 1
        // to 5 of 12.
        PaginationController<Integer> pager = pager(12);
        assertEquals(List.of(0, 1, 2, 3, 4), pages.get(0));
        assertEquals("Showing 1 to 5 of 12 entries", records.getText().toString());
        assertTrue(active(next));
        assertFalse(active(previous));
        assertEquals(View.VISIBLE, two.getVisibility());

        // Previous on the first page delivers nothing, so pages still holds one entry.
        pager.btnPreviousClicked();
        assertEquals("nothing before the first page", 1, pages.size());
        pager.btnNextClicked();
        pager.btnNextClicked();
        assertEquals(List.of(10, 11), pages.get(2));
        assertEquals("Showing 11 to 12 of 12 entries", records.getText().toString());
        // On the third page the two number labels show "2" and "3", so pageOneClicked below goes
        // to the page labelled 2, items 5 to 9.
        assertEquals("2", one.getText().toString());
        assertEquals("3", two.getText().toString());
        assertFalse(active(next));
        assertTrue(active(previous));
        // Next on the last page delivers nothing, so the count stays at three.
        pager.btnNextClicked();
        assertEquals("nothing after the last page", 3, pages.size());

        pager.pageOneClicked();
        assertEquals(List.of(5, 6, 7, 8, 9), pages.get(3));
        pager.btnPreviousClicked();
        assertEquals(List.of(0, 1, 2, 3, 4), pages.get(4));
        assertFalse(active(previous));
    }

    @Test
    public void singleAndEmptyListsHideThePageLabels() {
        // Three items fit on one page, so label two is hidden and next stays inactive.
        pager(3);
        assertEquals(List.of(0, 1, 2), pages.get(0));
        assertEquals(View.VISIBLE, one.getVisibility());
        assertEquals(View.GONE, two.getVisibility());
        assertFalse(active(next));

        // pager(0) appends to the same list, and the checks below read index 0, so earlier pages
        // are cleared first.
        pages.clear();
        // Zero items still trigger one callback with an empty list; label one is hidden and the
        // record label shows 0 to 0 of 0.
        pager(0);
        assertTrue(pages.get(0).isEmpty());
        assertEquals(View.GONE, one.getVisibility());
        assertEquals("Showing 0 to 0 of 0 entries", records.getText().toString());
    }
}
