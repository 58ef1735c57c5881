package net.dorveria.netprotecter.manager;

public class xgMutex {

    private boolean syncLock = false;

    /**
     * Only records a flag. It does not block other threads.
     */
    public synchronized void lock(){
        syncLock = true;
    }

    public synchronized void unlock(){
    	syncLock = false;
    }

}
