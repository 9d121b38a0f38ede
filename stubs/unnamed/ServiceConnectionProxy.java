// Stand-in for an unidentified Google Play SDK (ServiceConnMgrImpl) ServiceConnectionProxy: the ServiceConnection of the bound service.
package unnamed;

public class ServiceConnectionProxy {
    public Object manager;
}
