// Stand-in for an unidentified Google Play SDK (ServiceConnMgrImpl) ServiceConnManager: the bound-service manager.
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceConnManager {
    public Object service;
    public Object binderAdapter;
    public Object listeners = new CopyOnWriteArrayList<ConnectionListener>();
    public Object deathRecipient = new DeathHandler();
    public boolean binding;
    public Object pendingTasks = new ArrayList<Runnable>();
}
