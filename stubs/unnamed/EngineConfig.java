// Stand-in for Google Mobile Ads EngineConfig: web view creation options.
package unnamed;

public class EngineConfig {
}
