import com.apple.yellow.application.NSDraggingInfo;
import com.apple.yellow.application.NSPasteboard;
import com.apple.yellow.application.NSTableColumn;
import com.apple.yellow.application.NSTableView;
import com.apple.yellow.eocontrol.EOSortOrdering;
import com.apple.yellow.foundation.NSArray;
import com.apple.yellow.foundation.NSDictionary;
import com.apple.yellow.foundation.NSMutableArray;
import com.apple.yellow.foundation.NSMutableDictionary;

/**
 * Classe de base permettant la gestion d'une source de données pour un NSTableView. Pour utiliser cette classe il suffit de l'ajouter à un
 * NSTableView via la méthode setDataSource(NSTableView.DataSource) et d'ajouter ses enregistrements via la méthode addRows(NSArray).
 * <p>
 * Cette classe a la particularité d'assurer le tri automatique des enregistrements suivant la colonne de clé principale définie à la
 * construction.
 */
public class CRIDataSource implements NSTableView.DataSource {

  private static final String DEFAULT_COLUMN_NAME = "champ";

  private NSMutableArray records;

  private String columnName;

  /**
   * Constructeur principal.
   * 
   * @param theColumnName
   *          Nom de l'attribut représentant la clé principale de l'enregistrement.
   */
  public CRIDataSource(String theColumnName) {
    super();
    columnName = theColumnName;
    records = new NSMutableArray();
  }

  /**
   * Constructeur par defaut qui donne une clé principale standard. Le nom de la colone est donc "champ".
   */
  public CRIDataSource() {
    this(DEFAULT_COLUMN_NAME);
  }

  private void sortRecords() {
    // Records are kept sorted case-insensitively ascending on the key column. Each sort replaces
    // the array, so an array obtained earlier from records() keeps its old order.
    records =
      new NSMutableArray(EOSortOrdering.sortedArrayUsingKeyOrderArray(records, new NSArray(EOSortOrdering
        .sortOrderingWithKey(getColumnName(), EOSortOrdering.CompareCaseInsensitiveAscending))));
  }

  public String getColumnName() {
    return columnName;
  }

  public void addRows(NSArray toAdd) {
    for (int i = 0; i < toAdd.count(); i++) {
      records.addObject(toAdd.objectAtIndex(i));
    }
    sortRecords();
  }

  public void removeAllRows() {
    records.removeAllObjects();
  }

  public void removeRows(NSArray toRemove) {
    NSMutableArray recordsToRemove = new NSMutableArray();
    for (int i = 0; i < toRemove.count(); i++) {
      // Indices refer to the current order. Records are collected first so that removing one does
      // not shift the indices of the others.
      recordsToRemove.addObject(records.objectAtIndex(((Number) toRemove.objectAtIndex(i)).intValue()));
    }
    records.removeObjectsInArray(recordsToRemove);
    sortRecords();
  }

  public NSMutableDictionary recordAtRow(int row) {
    if (row >= 0 && row < records.count()) {
      return (NSMutableDictionary) records.objectAtIndex(row);
    }
    return null;
  }

  public NSArray recordsAtRows(NSArray theRows) {
    NSMutableArray result = new NSMutableArray();
    for (int i = 0; i < theRows.count(); i++) {
      int row = ((Number) theRows.objectAtIndex(i)).intValue();
      // Rows outside the range are skipped rather than added as null.
      if (recordAtRow(row) != null)
        result.addObject(recordAtRow(row));
    }

    return result;
  }

  public NSArray records() {
    return records;
  }

  public int findRowWithString(String toFind, boolean isStartString) {
    for (int i = 0; i < records.count(); i++) {
      Object next = ((NSDictionary) records.objectAtIndex(i)).valueForKey(columnName);
      if (next instanceof String) {
        // The comparison ignores case through upper-casing. Values that are not strings are
        // skipped, the first match in sorted order wins, and -1 means none.
        String toTest = ((String) next).toUpperCase();
        toFind = toFind.toUpperCase();
        if (isStartString) {
          if (toTest.startsWith(toFind))
            return i;
        }
        else {
          if (toTest.equals(toFind))
            return i;
        }
      }
    }
    return -1;
  }

  public int findRowWithValue(Object toFind) {
    for (int i = 0; i < records.count(); i++) {
      NSDictionary currentRecord = (NSDictionary) records.objectAtIndex(i);
      Object toTest = currentRecord.valueForKey(columnName);
      // Two strings are compared ignoring case. Any other pair is compared with equals.
      if ((toTest instanceof String) && (toFind instanceof String)) {
        if (((String) toTest).equalsIgnoreCase((String) toFind)) {
          return i;
        }
      }
      else if (toTest != null && toTest.equals(toFind)) {
        return i;
      }
    }
    return -1;
  }

  public int upRow(int indexRow) {
    Object record = records.objectAtIndex(indexRow);
    // Row 0 is never moved up.
    if (indexRow > 0) {
      records.removeObjectAtIndex(indexRow);
      // Manual moves do not re-sort. The next addRows or removeRows sorts again and undoes them.
      records.insertObjectAtIndex(record, indexRow - 1);
    }
    return indexRow - 1;
  }

  public int downRow(int indexRow) {
    Object record = records.objectAtIndex(indexRow);
    // The last row is never moved down.
    if (indexRow < records.count() - 1) {
      records.removeObjectAtIndex(indexRow);
      records.insertObjectAtIndex(record, indexRow + 1);
    }
    return indexRow + 1;
  }

  /* *************************** Implémentation du protocole NSTableView.DataSource ***************************** */

  public int numberOfRowsInTableView(NSTableView aTableView) {
    return records.count();
  }

  public Object tableViewObjectValueForLocation(NSTableView aTableView, NSTableColumn aTableColumn, int rowIndex) {
    // Every column shows the same key, columnName, whatever column is asked for.
    return ((NSDictionary) records.objectAtIndex(rowIndex)).objectForKey(getColumnName());
  }

  /**
   * Ne fait rien. Peut être redéfinie dans les classes filles pour traiter la valeur aValue après l'édition d'une cellule.
   */
  public void tableViewSetObjectValueForLocation(NSTableView aTableView, Object aValue, NSTableColumn aTableColumn, int rowIndex) {
  }

  /**
   * @return DragOperationNone : aucun dépôt n'est accepté.
   */
  public int tableViewValidateDrop(NSTableView aTableView, NSDraggingInfo info, int row, int operation) {
    return NSDraggingInfo.DragOperationNone;
  }

  /**
   * @return Toujours faux : aucune ligne n'est copiée dans le presse-papier.
   */
  public boolean tableViewWriteRowsToPasteboard(NSTableView aTableView, NSArray rows, NSPasteboard pboard) {
    return false;
  }
}
