import com.apple.yellow.application.NSEvent;
import com.apple.yellow.application.NSTableColumn;
import com.apple.yellow.application.NSTableView;
import com.apple.yellow.foundation.NSRect;

public class CRITableView extends NSTableView
{
  private CRITableViewEventListener listener;

  public CRITableView()
  {
    super();
    initColumn();  
  }
  
  public CRITableView(NSRect frameRect)
  {
    super(frameRect);
    initColumn(); 
  }
  
  /**
   * Runs only when the view has no column yet: adds one read-only column sized to the view's width
   * and hides the header, so the table shows a single headerless list.
   */
  private void initColumn()
  {
    if (tableColumns().count() == 0) 
    { NSTableColumn colonne = new NSTableColumn();
      colonne.setEditable(false);
      setAutoresizesAllColumnsToFit(true);
      addTableColumn(colonne);
      setHeaderView(null); 
    }  
  }
  
  public void setEventListener(CRITableViewEventListener listener_)
  {
    listener = listener_;
  }
  
  public void keyUp(NSEvent theEvent)
  {
    // A listener returning true consumes the key; with no listener, or a false return, the default
    // table handling still runs.
    if ((listener == null) || (!listener.tableViewKeyUp(this, theEvent)))
      super.keyUp(theEvent);
  }

  /**
   * TableView event listener interface.<BR>
   * At this time, only keyUp event is relayed.
   */
  public interface CRITableViewEventListener
  { 
    /**
     * KeyUp event on the TableView
     * @param tableView the source table view
     * @param keyEvent the key event
     * @return <code>true</code> if event is done, <code>false</code> otherwize
     */
    public boolean tableViewKeyUp(NSTableView tableView, NSEvent keyEvent);
    
  }

}
