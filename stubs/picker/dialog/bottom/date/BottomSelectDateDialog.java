package picker.dialog.bottom.date;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

/**
 * Stand-in for the bottom date/time picker dialog library (no registry serves it): a dialog at the
 * bottom of the screen with Android's own time picker (and date picker when asked for), a line that
 * shows the picked time with the given separators, and a confirm button that hands the picked hour
 * and minute, two digits each, to the listener. Cancelling goes to the dialog's cancel listener.
 */
public class BottomSelectDateDialog extends Dialog {

    public interface OnSelectListener {
        void onSelect(String hour, String minute);
    }

    private boolean showDate = true;
    private String hourSeparator = ":";
    private String minuteSeparator = "";
    private OnSelectListener listener;

    public BottomSelectDateDialog(Context context) {
        super(context);
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    /** Shown after the hour and after the minute, e.g. ":" and "" give "07:30". */
    public void setSeparators(String afterHour, String afterMinute) {
        hourSeparator = afterHour;
        minuteSeparator = afterMinute;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        if (showDate) {
            layout.addView(new DatePicker(getContext()));
        }
        TimePicker picker = new TimePicker(getContext());
        picker.setIs24HourView(true);
        TextView picked = new TextView(getContext());
        picked.setGravity(Gravity.CENTER);
        picker.setOnTimeChangedListener((view, hour, minute) -> picked.setText(text(hour, minute)));
        picked.setText(text(picker.getHour(), picker.getMinute()));
        Button confirm = new Button(getContext());
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onSelect(String.format("%02d", picker.getHour()), String.format("%02d", picker.getMinute()));
            }
        });
        layout.addView(picked);
        layout.addView(picker);
        layout.addView(confirm);
        setContentView(layout);
        getWindow().setGravity(Gravity.BOTTOM);
        show();
    }

    private String text(int hour, int minute) {
        return String.format("%02d%s%02d%s", hour, hourSeparator, minute, minuteSeparator);
    }
}
