/*
 * Single callback through which a host screen is asked to finish itself.
 */
package ads;

/** A screen that can be asked to close (for example when billing cannot run). */
public interface ActivityListener {
    void onFinishActivityNeeded();
}
