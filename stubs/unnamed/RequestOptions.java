// Stand-in for UMP consent RequestOptions: ConsentRequestParameters.
package unnamed;

public class RequestOptions {
}
