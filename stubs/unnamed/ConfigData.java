// Stand-in for Google Mobile Ads ConfigData: configuration data.
package unnamed;

public class ConfigData {
}
