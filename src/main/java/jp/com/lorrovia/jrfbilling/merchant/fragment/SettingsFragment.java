/*
 * Shows the settings screen and routes its rows to other screens. onCreateView inflates the
 * layout, stores the rows and the log-out button in fields, then attaches click handlers to them.
 * The privacy-policy and terms rows both open PrivacyAndTermsFragment, passing true and false
 * respectively. Log-out is handed to the hosting MainActivity. onStart sets the toolbar, bottom
 * bar and back-arrow state each time the fragment starts.
 */
package jp.com.lorrovia.jrfbilling.merchant.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.com.lorrovia.jrfbilling.merchant.R;
import jp.com.lorrovia.jrfbilling.merchant.activity.MainActivity;
import jp.com.lorrovia.jrfbilling.merchant.common.UtilityFunctions;

public class SettingsFragment extends BaseFragment {
    private LinearLayout layoutDetails;
    private LinearLayout layoutChangePassword;
    private LinearLayout layoutPrivacyPolicy;
    private LinearLayout layoutTermsAndConditions;
    private Button btnLogOut;
    private TextView tvDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // These calls sit in onStart rather than onCreate, so they run again each time the
        // fragment becomes visible, for example on return from a screen this one opened.
        controlledToolbar(true);
        controlledBottomBar(true);
        controlledBackArrow(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // initializeView must run before setListeners, because the listeners are attached to the
        // fields it fills; in the other order those fields would still be null.
        initializeView(view);
        setListeners();
        return view;
    }

    /**
     * Initialize Views
     */
    private void initializeView(View view) {
        setTitleText(getString(R.string.label_text_settings));

        layoutDetails = view.findViewById(R.id.layout_detail);
        layoutChangePassword = view.findViewById(R.id.layout_changed_password);
        layoutPrivacyPolicy = view.findViewById(R.id.layout_privacy_policy);
        layoutTermsAndConditions = view.findViewById(R.id.layout_terms_condition);

        btnLogOut = view.findViewById(R.id.btn_log_out);

        tvDetails = view.findViewById(R.id.tv_details);
    }

    /**
     * Bind Listeners to all Views
     */
    private void setListeners() {

        layoutDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        layoutChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        layoutPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean is the only thing that differs between this handler and the terms
                // handler below, which passes false to the same factory.
                PrivacyAndTermsFragment fragment = PrivacyAndTermsFragment.newInstance(true);
                UtilityFunctions.changeFragment(getActivity(), fragment, true, false);
            }
        });


        layoutTermsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyAndTermsFragment fragment = PrivacyAndTermsFragment.newInstance(false);
                UtilityFunctions.changeFragment(getActivity(), fragment, true, false);
            }
        });


        btnLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() returns null while the fragment is detached, so this returns
                // before the cast; the cast then assumes the host is MainActivity and would throw
                // ClassCastException under any other host.
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).logout();
            }
        });
    }
}
