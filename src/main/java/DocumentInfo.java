import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 *  Information sur un document.
 * 
 */
public class DocumentInfo
{
  /** Inconnu */
  public static final int UNKNOWN = 0;
  /** Format PDF */
  public static final int PDF = 1;
  /** Format postscript */
  public static final int PS = 2;

  private String fileName;
  private int documentType;

  /**
   *  Création d'un descripteur de fichier.
   * 
   * @param fileName nom complet du fichier
   * @param documentType type de fichier
   */  
  public DocumentInfo(String fileName, int documentType)
  {
    this.fileName = fileName;
    this.documentType = documentType;
  }

  /**
   *  Description d'un fichier.
   * 
   * @param fileName nom de fichier (inclu chemin)
   */
  public DocumentInfo(String fileName)
  {
    String upperFile = fileName.toUpperCase();
    this.fileName = fileName;
    // The extension test ignores case. Any other extension is UNKNOWN, and its page count is 0.
    if (upperFile.endsWith(".PDF"))
      documentType = PDF;
    else if (upperFile.endsWith(".PS"))
      documentType = PS;
    else
      documentType = UNKNOWN;
  }
  
  /**
   * Chemin complet sur le fichier.
   * 
   */
  public String getFilePath()
  {
    return fileName;
  }
  
  /**
   * Nom du fichier sans le chemin.
   * 
   */
  public String getFileName()
  {
    return new File(fileName).getName();
  }
  
  /**
   * Type du document.
   * 
   */
  public int getDocumentType()
  {
    return documentType;
  }

  /**
   * Nombre de pages du document.<BR>
   * Le document peut ne pas etre valide et on n'en demande pas plus au pauvre API!
   * Du coup, le nb de pages peut etre inexact!
   * 
   */
  public int getPageCount()
  {
    switch (documentType)
    {
      case PDF:
        return pdfPageCount();
      case PS:
        return psPageCount();
      default:
        return 0;
    }
  }

  /**
   * Gives 0 when the file cannot be read, or when no usable /Count is found or it is not numeric.
   */
  private int pdfPageCount()
  {
    String count;
    BufferedReader reader = null;
    int result = 0;
    try {
      reader = new BufferedReader(new FileReader(fileName));
      count = getCountString(reader);
      try {
        result = Integer.valueOf(count);
      } catch (NumberFormatException ne) {
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Closing sits in its own block that swallows everything, including a reader left null because
    // opening failed.
    try {
      reader.close();
    } catch (IOException ioe) {
    } catch (Throwable t) {
    }
    return result;
  }
  
  /**
   * Looks for the root page tree, a "/Type /Pages" object with no "/Parent", and returns its
   * /Count once that object ends with ">> ENDOBJ". Tokens are upper-cased first.
   */
  private String getCountString(BufferedReader reader)
  {
    String line ="";
    String count = "";
    String token = "";
    boolean parent = false;
    boolean typePages = false;
    
    try {
		for (line = reader.readLine(); line != null; line = reader.readLine())
      {
        line = line.trim().toUpperCase();
        
        // Est-ce une ligne de commentaire ?
        int i = line.indexOf("%");
        if (i >= 0)
          line = line.substring(0, i).trim();
          
        StringTokenizer items = new StringTokenizer(line, " \t");
        while (items.hasMoreTokens())
        {
          // le jeton precedent est conserve d'une ligne a l'autre
          String previous = token;
          token = items.nextToken();
          if (token.equals("/PARENT"))
            parent = true;
          if (previous.equals("/COUNT"))
            count = token;
          if (previous.equals("/TYPE") && token.equals("/PAGES"))
          {
            typePages = true;
            continue;
          }
          if (previous.equals(">>") && token.equals("ENDOBJ"))
          {
            if (typePages && !parent)
              return count;
            // Each object end clears the state, so /Count and /Parent from a non-root object do
            // not carry over.
            typePages =false;
            count ="";
            parent = false;
          }
        }
      }
    } catch (IOException e) {
      count = "";
	}
    return count;
  }
  
    
  /**
   * Counts "%%PAGE:" lines. If the last one ends in a numeric ordinal, as in "%%Page: 3 5" or "%%Page: 5", that
   * ordinal (5) replaces the count.
   */
  private int psPageCount()
  {
    String line;
    int pageCount = 0;
    int lastPage = 0;
    int pageNumber;
    BufferedReader reader = null;
    
    try {
      reader = new BufferedReader(new FileReader(fileName));
      do { 
        line = reader.readLine();
        if (line != null) {
          line = line.trim().toUpperCase();
          if (line.startsWith("%%PAGE:")) {
            pageCount++;
            line = line.substring(7).trim();
            line = line.substring(line.indexOf(" ") + 1).trim();
            try {
              pageNumber = Integer.valueOf(line);
            } catch (NumberFormatException ne) {
              pageNumber = 0;
            }
            lastPage = pageNumber;
          }
        }
      } while (line != null);
    } catch (IOException e) {
      e.printStackTrace();
      // A read error gives 0 unless an ordinal was already seen.
      pageCount = 0;
    }
    try {
      reader.close();
    } catch (IOException ioe) {
    } catch (Throwable t) {
    }
    if (lastPage != 0)
      pageCount = lastPage;
    return pageCount;
  }

}
