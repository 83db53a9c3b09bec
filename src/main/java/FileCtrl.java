import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/**
 * File operations.
 */
public class FileCtrl
{
	
	/**
	 * Indicates if the file exists.<BR/>
	 * 
   * @param fileName file name (with path).
   * @return our response 
   */
	public static boolean existsFile(String fileName)
	{
		return new File(fileName).exists();		
	}

	/**
	 * Delete a file.
	 * 
   * @param fileName file name (with path).
   * @return our response 
   */
	public static boolean deleteFile(String fileName)
	{
		boolean status = false;
		try
		{
			// Failure gives false. Exceptions are printed, not thrown.
			status = new File(fileName).delete();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return status;	
	}

	/**
	 * Rename a file. 
	 *
   * @param fileName file name (with path).
   * @param newFileName new file name (with path).
   * @return our response 
	 */
	public static boolean renameFile(String fileName, String newFileName)
	{
		boolean status = false;
		try
		{
			status = new File(fileName).renameTo(new File(newFileName));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return status;	
	}
	
	/**
	 * Create a directory (will fail if any level above the path is not created yet).
	 *
   * @param directoryPath directory name (with path).
   * @return our response 
	 */
	public static boolean makeDir(String directoryPath)
	{
		boolean status = false;
		try
		{
			// Creates only the last level. Missing parents make it return false.
			status = new File(directoryPath).mkdir();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return status;	
	}
	
  /**
   * Extract the file or directory name in the given 
   * absolute or relative path.
   *
   * @param chemin the path to analyse
   * @return file or directory name
   */
  public static String getFileName(String chemin)
  {
    String l0 = chemin.trim();
    StringTokenizer items; 
    
    // Both '/' and '\' are separators on every platform. A trailing separator means there is no
    // file name, so the result is "". For "a/b/c.txt" the result is "c.txt".
    if (l0.endsWith("/") || l0.endsWith("\\"))
      return "";
    items = new StringTokenizer(l0, "/\\");
    while (items.hasMoreTokens())
      l0 = items.nextToken();
    if (l0 != null)
      return l0;
    return "";
  }

  /**
   * Extract the parent directory. 
   *
   * @param chemin the path to analyse
   * @return parent directory's path
   */
  public static String getParentDirectory(String chemin)
  {
    String l0 = chemin;
    
    // Suppression du dernier '/' ou '\' si existe
    if (l0.endsWith("/") || l0.endsWith("\\"))
    {
      // Only one trailing separator is removed.
      l0 = l0.substring(0, l0.length()-1);
    }
    // Recuperation du nom du nom du fichier
    StringTokenizer items = new StringTokenizer(l0, "/\\");
    while (items.hasMoreTokens())
      l0 = items.nextToken();
    
    if (l0 != null && l0.length() != 0)
    {
      // The last name is located again in the original text to cut it off: "/usr/lib/" gives
      // "/usr/" and then "/usr".
      int position = chemin.lastIndexOf(l0);
      if (position >= 0)
        l0 = chemin.substring(0, position);
    }
    else
      l0 = chemin;
    // The length > 1 test keeps a bare root "/" intact, so "/a" gives "/".
    if (l0.length() > 1 && 
       (l0.endsWith("/") || l0.endsWith("\\")))
      l0 = l0.substring(0, l0.length() - 1);
    return l0;
  }

  /**
   * Calculer un nom unique via un parcours du
   * contenu du repertoire cible.
   *
   * @param dirNameCible repertoire a parcourir
   * @return nouveau nom pour un fichier
   */
  public static String getNewNameInDir(String dirNameCible)
  {
    // The result has the form yyyyMMddHHmm.N, where N is the first index not yet on disk. The
    // directory is prepended as given, so it must already end with a separator.
    String fileName = currentDateForName();
    int i = 0;
    
    while (existsFile(dirNameCible + fileName + "." + i))
      i++;
    return fileName + "." + i;
  }

  /**
   * Calculer un nom unique via un parcours du
   * contenu du repertoire cible.
   *
   * @param dirNameCible repertoire a parcourir
   * @return nouveau nom pour un fichier
   */
  public static String getNewNameInDir(String dirNameCible, String fileName)
  {
    int i = 0;

    // Unlike the overload above, this one adds the separator if it is missing.
    if (!dirNameCible.endsWith(File.separator))
      dirNameCible += File.separator;

    while (existsFile(dirNameCible + fileName + "." + i))
      i++;
    return fileName + "." + i;
  }

  /**
   * Retourne la date du jour formatée pour un nom de fichier.
   */
  private static String currentDateForName()
  {
    GregorianCalendar aujourdhui = new GregorianCalendar();
    StringBuffer dateTime = new StringBuffer("");
    
    dateTime.append(aujourdhui.get(Calendar.YEAR));
    // Calendar.MONTH is zero-based.
    dateTime.append(StringCtrl.get0Int(aujourdhui.get(Calendar.MONTH) + 1, 2));
    dateTime.append(StringCtrl.get0Int(aujourdhui.get(Calendar.DATE), 2));
    dateTime.append(StringCtrl.get0Int(aujourdhui.get(Calendar.HOUR_OF_DAY), 2));
    dateTime.append(StringCtrl.get0Int(aujourdhui.get(Calendar.MINUTE), 2));
    return dateTime.toString();
  }
}
