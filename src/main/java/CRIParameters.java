/*
 * Looks up configuration values by key, first in a properties file and otherwise in a database
 * table. The table's rows are matched on paramKey and read from paramValue. The typed accessors
 * all go through valueForKey, which takes the first value found.
 */
import com.apple.yellow.eocontrol.EOEnterpriseObject;
import com.apple.yellow.eocontrol.EOQualifier;
import com.apple.yellow.foundation.NSArray;
import com.apple.yellow.foundation.NSMutableArray;

import java.io.FileInputStream;
import java.util.Properties;

public class CRIParameters {
  
  private CRIDatabaseManager myDB;
  private String fileName;
  private String tableName;
  private Properties properties;

  public CRIParameters(CRIDatabaseManager mydb, String filename, String tablename) {
    myDB = mydb;
    fileName = filename;
    tableName = tablename;
  }

  /**
   * Reads the file again on every lookup, so edits to it take effect without a restart. On a read
   * failure, properties becomes null and file lookups return null.
   */
  private void reload() {
    if (fileName != null) {
      try (FileInputStream fis = new FileInputStream(fileName)) {
        properties = new Properties();
        properties.load(fis);
      }
      catch (Exception e) {
        e.printStackTrace();
        properties = null;
      }
    }
  }

  // Cherche d'abord dans le fichier, sinon dans la table de la base
  public synchronized NSArray valuesForKey(String key) {
    // A file value wins and gives a single-element array. Only when it is missing are table rows
    // fetched, skipping null paramValue entries. Without a connection or table name, the array is
    // empty.
    NSMutableArray array = new NSMutableArray();
    String value = valueForKeyFromFile(key);
    if (value != null) array.addObject(value);
    else if (myDB.isConnected() && tableName != null) {
      if (myDB.isConnected() && tableName != null) {
        EOQualifier qual = EOQualifier.qualifierWithQualifierFormat("paramKey caseInsensitiveLike %@", new NSArray(String.valueOf(key)));
        NSArray values = myDB.fetchArrayWithNomTable(tableName, qual, null);
        
        Object o;
        for (int i = 0; i < values.count(); i++) {
          o = ((EOEnterpriseObject) values.objectAtIndex(i)).valueForKey("paramValue");
          if (o != null) array.addObject(o);
        }
        return array;
      }
      else return array;
    }
    return array;
  }
  
  public synchronized String valueForKey(String key) {
    NSArray values = valuesForKey(key);
    String value = null;
    // Several table rows may match, but only the first is returned, cast to String.
    if (values.count() > 0) value = (String) values.objectAtIndex(0);
    return value;
  }

  public int intValueForKey(String key) {
    String value = valueForKey(key);
    // -1 marks a missing key and is also the fallback handed to StringCtrl.stringToInt.
    if (value == null) return -1;
    else return StringCtrl.stringToInt(value, -1);
  }

  public boolean booleanValueForKey(String key) {
    String value = valueForKey(key);
    if (value == null) return false;
    else {
      // Uppercasing makes the match case-insensitive: "yes" becomes "YES" and gives true, while
      // "no", any other text or a missing key gives false.
      value = value.toUpperCase();
      if (value.equals("OUI") || value.equals("VRAI") || value.equals("YES") ||  value.equals("TRUE") ||  value.equals("1")) return true;
      else return false;
    }
  }
        
  private String valueForKeyFromFile(String key) {
    reload();
    if (properties == null) return null;
    else return properties.getProperty(key, null);
  }
}
