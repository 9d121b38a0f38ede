// Stand-in for Google Mobile Ads (Dagger module) ContextHolder: holds the application context.
package unnamed;

public class ContextHolder {
    public Object context;
}
