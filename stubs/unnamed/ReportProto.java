// Stand-in for Google Mobile Ads ReportProto: a report message holding images.
package unnamed;

import java.util.ArrayList;

public class ReportProto {
    public final ArrayList<ImageProto> images = new ArrayList<>();

    public void addImage(ImageProto image) {
        images.add(image);
    }
}
