// Stand-in for the Google Mobile Ads adapter creator handed to the query-info generator loader.
package unnamed;

public class AdapterCreator {
}
