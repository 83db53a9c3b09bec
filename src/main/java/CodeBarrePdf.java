/*
 * Builds a one-page PDF holding a Code 128 barcode of the given text, writes it to the path stored
 * under PHOTO_CHEMIN_CODE in the application configuration, and returns that file's bytes.
 * initObject must run first to set NSApp; otherwise the lookup throws inside the try and
 * dataPourCode returns null.
 */
import com.apple.yellow.application.NSApplication;
import com.apple.yellow.foundation.NSData;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.Barcode;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;

public class CodeBarrePdf
{
  Superviseur NSApp;

  public void initObject()
  {
  	NSApp = (Superviseur)NSApplication.sharedApplication();
  } 

  public NSData dataPourCode(String aCode)
  {
  	
		System.out.println("le code : "+aCode);
		//on cree un document pdf pour y inclure le code barre
    Document document = new Document(new Rectangle((float)((float)(2.54 * ((((float)(aCode.length() * 0.7)) + 2f) * 11f + 35f)) * .2), (float)(2.54 * ((((float)(aCode.length() * 0.7)) + 2f) * 11f + 35f))), 0, 0, 0, 0);

    try
    { 
			PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(NSApp.appConfig().valueForKey("PHOTO_CHEMIN_CODE")));
			
			document.open();
					
			PdfContentByte cb = writer.getDirectContent();
			
			Barcode code128 = new Barcode128();
			code128.setCode(aCode);
			
	    Image imageCodeBDF = code128.createImageWithBarcode(cb, Color.black, Color.white);
			// A quarter-turn in radians, so the bars run along the tall page.
			imageCodeBDF.setRotation((float)Math.PI/2f);
			imageCodeBDF.scaleToFit(300f, 120f);
			document.add(imageCodeBDF);
			
			// Closing first flushes the PDF to disk before it is read back.
			document.close();
			return new NSData(new File(NSApp.appConfig().valueForKey("PHOTO_CHEMIN_CODE")));
		}
	  catch (Exception e)
	  {
	    e.printStackTrace(System.out);
			return null;
		}
  }

}
