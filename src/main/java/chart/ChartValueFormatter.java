/*
 * Formats chart axis values by kind, turning byte counts into short size labels through AppUtils
 * and leaving every other kind to the charting library's default formatting.
 */
package chart;

import com.github.mikephil.charting.formatter.ValueFormatter;

import dev.soldavo.android.netblocker.datausage.DataUsageActivity;

import unnamed.AppUtils;

/** Axis label kinds. Kind 2: a y value in bytes as a short size ("1.2 MB"); 0 stays "0". */
public class ChartValueFormatter extends ValueFormatter {
    public final int kind;
    public final DataUsageActivity activity;

    public ChartValueFormatter(int kind, DataUsageActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public String getFormattedValue(float value) {
        if (kind == 2) {
            // Zero and negative values are answered with "0" without calling the size formatter.
            // The cast below truncates fractions, so 1536.7 becomes 1536 bytes.
            if (value <= 0f) {
                return "0";
            }
            return AppUtils.formatShortBytes(activity, (long) value);
        }
        // Any other kind falls back to the base formatter of the charting library.
        return super.getFormattedValue(value);
    }
}
