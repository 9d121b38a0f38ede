// Stand-in for androidx core ContentInfoCompat's pre-API-25 holder, whose fields the merged ExoPlayer code also reads (payload, host).
package unnamed;

import android.content.ClipDescription;
import android.net.Uri;

public final class CompatHolder {
    public final Uri contentUri;
    public final ClipDescription description;
    public final Uri linkUri;
    public Object payload;
    public Object host;

    public CompatHolder(Uri contentUri, ClipDescription description, Uri linkUri) {
        this.contentUri = contentUri;
        this.description = description;
        this.linkUri = linkUri;
    }
}
