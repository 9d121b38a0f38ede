// Stand-in for Google Mobile Ads ImageReport: a report that images are appended to.
package unnamed;

public class ImageReport {
    public final Object lock = new Object();
    public ProtoBuilder reportBuilder = new ProtoBuilder(new ReportProto());
}
