/*
 * Runs an NSPanel as a modal window with this handler as its delegate, either blocking or through
 * a non-blocking modal session that the caller advances with continueModal. A null modalSession
 * means the blocking mode.
 */
import com.apple.yellow.application.NSApplication;
import com.apple.yellow.application.NSModalSession;
import com.apple.yellow.application.NSPanel;
import com.apple.yellow.foundation.NSNotification;

public class CRIModalPanelHandler {
    protected NSModalSession modalSession;
    
    public void executeBeforeWindowClose() {}
    
    /**
     * Runs as the panel's delegate when it closes. The subclass hook runs first, then the session
     * is ended or the blocking loop is stopped.
     */
    public void windowWillClose(NSNotification notification) {
        executeBeforeWindowClose();
        if (modalSession != null) {
            NSApplication.sharedApplication().endModalSession(modalSession);
            modalSession = null;
        } else NSApplication.sharedApplication().stopModal();
    }
    
    public void openModalPanel(NSPanel panel) {
        panel.setDelegate(this);
        panel.center();
        modalSession = null;
        NSApplication.sharedApplication().runModalForWindow(panel);
    }
    
    public void openModalPanelNonBlock(NSPanel panel) {
        panel.setDelegate(this);
        panel.center();
        modalSession = NSApplication.sharedApplication().beginModalSessionForWindow(panel);
    }
    
    public void continueModal() {
        if (modalSession != null) NSApplication.sharedApplication().runModalSession(modalSession);
    }
    
    public void closeModalPanel(NSPanel panel) {
        panel.close();
    }
}
