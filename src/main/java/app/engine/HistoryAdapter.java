package app.engine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oneplus.calculator.R;

import java.util.ArrayList;

/**
 * The history drawer's list. Rows are newest first: the list gives the number of rows (the
 * screen puts a null row at the top for each new result), and row p shows history record
 * getHistoryCount() - p. A click picks that record in the engine and hands its result text to
 * the callback.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList list;
    private Evaluator engine;
    private HistoryCallback callback;
    private boolean formulaBelowResult;

    public interface HistoryCallback {
        void onHistoryItemClicked(CharSequence expr);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView formula;
        final TextView result;

        ViewHolder(View itemView) {
            super(itemView);
            formula = itemView.findViewById(R.id.history_formula);
            result = itemView.findViewById(R.id.history_result);
        }
    }

    public HistoryAdapter(Context context, ArrayList list) {
        this.context = context;
        this.list = list;
    }

    public void setEngine(Evaluator engine) {
        this.engine = engine;
    }

    public void setCallback(HistoryCallback callback) {
        this.callback = callback;
    }

    /** Rows look the same whether or not the screen shows a result. */
    public void setResultMode(boolean resultMode) {
    }

    /** Rows show the result above the formula. */
    public void setFormulaBelowResult(boolean formulaBelowResult) {
        this.formulaBelowResult = formulaBelowResult;
    }

    /** Rows look the same whether or not the formula on screen is empty. */
    public void setHistoryEmpty(boolean historyEmpty) {
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final long index = engine.getHistoryCount() - position;
        Expression item = engine.getHistoryItem(index);
        holder.formula.setText(item == null ? "" : item.getFormula());
        final CharSequence result = item == null ? "" : item.toFormattedText(context);
        holder.result.setText(result);
        LinearLayout row = (LinearLayout) holder.itemView;
        row.removeView(holder.formula);
        row.addView(holder.formula, formulaBelowResult ? 1 : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                engine.setCurrentId(index);
                if (callback != null) {
                    callback.onHistoryItemClicked(result);
                }
            }
        });
    }
}
