// Stand-in for appcompat TintTypedArray: a TypedArray wrapper.
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class StyledAttributes {
    private final TypedArray array;

    private StyledAttributes(TypedArray array) {
        this.array = array;
    }

    public static StyledAttributes obtain(Context context, AttributeSet set, int[] attrs, int defStyleAttr) {
        return new StyledAttributes(context.obtainStyledAttributes(set, attrs, defStyleAttr, 0));
    }

    public Drawable getDrawable(int index) {
        // Plain TypedArray lookup; appcompat's TintTypedArray resolves resource ids through
        // AppCompatResources.
        return array.hasValue(index) ? array.getDrawable(index) : null;
    }

    public void recycle() {
        array.recycle();
    }
}
