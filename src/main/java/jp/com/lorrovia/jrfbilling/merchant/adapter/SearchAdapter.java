/*
 * Shows one page of search results in a RecyclerView, in one of two modes fixed at construction:
 * transaction rows or staff rows. The caller hands in each page through addTransaction or
 * addStaff, which replace the held list and redraw. getItemCount and onBindViewHolder read only
 * the list of the current mode. In staff mode a tap records selectedPosition, getEmployee reads it
 * back, and a new staff page clears it.
 */
package jp.com.lorrovia.jrfbilling.merchant.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.com.lorrovia.jrfbilling.merchant.R;
import jp.com.lorrovia.jrfbilling.merchant.common.UtilityFunctions;
import jp.com.lorrovia.jrfbilling.merchant.fragment.EmployeeDetailsViewFragment;
import jp.com.lorrovia.jrfbilling.merchant.model.MerchantStaff;
import jp.com.lorrovia.jrfbilling.merchant.model.Transaction;

/**
 * Rows of one page: transactions (date-time, id, amount) or, for the employee search, staff (id and
 * full name). A tap on a staff row selects it; its details button opens the employee details.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    /**
     * Cast to FragmentActivity when a details button is tapped, so staff mode needs a
     * FragmentActivity here.
     */
    private final Context mContext;
    private final boolean isEmployee;
    /**
     * Both lists are replaced by the caller's list itself, not a copy; a null list would fail in
     * getItemCount.
     */
    private ArrayList<Transaction> mTransactions = new ArrayList<>();
    private ArrayList<MerchantStaff> mStaffs = new ArrayList<>();
    /**
     * Index into mStaffs of the highlighted row, or NO_POSITION when none is highlighted.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public SearchAdapter(Context context, boolean isEmployee) {
        this.mContext = context;
        this.isEmployee = isEmployee;
    }

    public void addTransaction(ArrayList<Transaction> transactions) {
        mTransactions = transactions;
        notifyDataSetChanged();
    }

    public void addStaff(ArrayList<MerchantStaff> staffs) {
        mStaffs = staffs;
        // A new page has other rows, so an old index would point at a different staff or past the
        // end.
        selectedPosition = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    /**
     * The selected staff of the shown page, or null when none is selected.
     */
    public MerchantStaff getEmployee() {
        return selectedPosition == RecyclerView.NO_POSITION ? null : mStaffs.get(selectedPosition);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(mContext).inflate(isEmployee ? R.layout.item_staff_row : R.layout.item_transaction_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (!isEmployee) {
            Transaction transaction = mTransactions.get(position);
            holder.tvDateTime.setText(transaction.getDateTime());
            holder.tvTransactionId.setText(String.valueOf(transaction.getTransactionId()));
            // toPlainString avoids exponent notation, e.g. an amount of 1E+3 is shown as 1000.
            holder.tvAmount.setText(transaction.getAmount() != null ? transaction.getAmount().toPlainString() : "0");
            return;
        }
        final MerchantStaff staff = mStaffs.get(position);
        holder.tvStaffId.setText(staff.getStaffId());
        holder.tvStaffName.setText(staff.getStaffFullName());
        // Set on every bind because holders are reused: without it, a row bound earlier as
        // selected would stay gray.
        holder.itemView.setBackgroundColor(position == selectedPosition ? ContextCompat.getColor(mContext, R.color.LightGray) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int previous = selectedPosition;
                // Read at tap time, since the bound position may be stale. The old and new rows
                // are both rebound so only one is gray: with row 2 selected, a tap on row 4 turns
                // row 2 transparent and row 4 gray.
                selectedPosition = holder.getAdapterPosition();
                if (previous != RecyclerView.NO_POSITION) notifyItemChanged(previous);
                notifyItemChanged(selectedPosition);
            }
        });
        holder.btnDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // staff is the entry bound to this row at the latest bind, captured when this
                // listener was set.
                UtilityFunctions.changeFragment((FragmentActivity) mContext, EmployeeDetailsViewFragment.newInstance(staff), true, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return isEmployee ? mStaffs.size() : mTransactions.size();
    }

    /**
     * Looks up the views of both layouts; those missing from the inflated layout stay null and are
     * only read in the other mode.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDateTime, tvTransactionId, tvAmount, tvStaffId, tvStaffName;
        View btnDetails;

        ViewHolder(View view) {
            super(view);
            tvDateTime = view.findViewById(R.id.tv_row_date_time);
            tvTransactionId = view.findViewById(R.id.tv_row_transaction_id);
            tvAmount = view.findViewById(R.id.tv_row_amount);
            tvStaffId = view.findViewById(R.id.tv_row_staff_id);
            tvStaffName = view.findViewById(R.id.tv_row_staff_name);
            btnDetails = view.findViewById(R.id.btn_row_details);
        }
    }
}
