/*
 * Controls a modal panel that shows a student's details and the PhotosSav pictures taken for that
 * individual, and lets the user copy one of them into the student's PhotosEtudiants record.
 * initObject must run first, because it binds NSApp and makes this object the delegate of
 * tablePhotosSAV. getInfosSAV fills the fields from NSApp and, when photo access is "OUI", fetches
 * PhotosSav rows newest first before opening the panel modally. displayGroupDidChangeSelection
 * keeps datasPhoto and the image view matched to the selected row. associerAcquisitionSAV writes
 * datasPhoto into PhotosEtudiants through localEditingContext and posts "recuperationPhotoSAV".
 */
import com.apple.yellow.application.NSAlertPanel;
import com.apple.yellow.application.NSApplication;
import com.apple.yellow.application.NSImage;
import com.apple.yellow.application.NSImageView;
import com.apple.yellow.application.NSPanel;
import com.apple.yellow.application.NSTextField;
import com.apple.yellow.eocontrol.EOClassDescription;
import com.apple.yellow.eocontrol.EOEditingContext;
import com.apple.yellow.eocontrol.EOEnterpriseObject;
import com.apple.yellow.eocontrol.EOFetchSpecification;
import com.apple.yellow.eocontrol.EOGenericRecord;
import com.apple.yellow.eocontrol.EOQualifier;
import com.apple.yellow.eocontrol.EOSortOrdering;
import com.apple.yellow.eointerface.EODisplayGroup;
import com.apple.yellow.foundation.NSArray;
import com.apple.yellow.foundation.NSData;
import com.apple.yellow.foundation.NSGregorianDate;
import com.apple.yellow.foundation.NSMutableDictionary;
import com.apple.yellow.foundation.NSNotificationCenter;
import com.apple.yellow.foundation.NSSelector;


public class GestionSAV
{


    /**
     * The shared application cast to Superviseur; it supplies the student number, names,
     * individual number and photo-access flag.
     */
    Superviseur NSApp;

    protected EODisplayGroup tablePhotosSAV;
    protected EODisplayGroup tablePhotosEtudiant;
    /**
     * Context used to fetch, insert and save PhotosEtudiants records; it is the only one saved
     * here.
     */
    protected EOEditingContext	localEditingContext;    

    protected NSPanel panelSAV;
    protected NSTextField etudNumero;
    protected NSTextField etudNom;
    protected NSTextField etudPrenom;
    protected NSTextField noIndividu;
    protected NSImageView etudPhoto;

    protected String 		stringQualifier;
    protected EOQualifier 	myQualifier;
    protected NSArray 		mySortArray;
    /**
     * Context through which PhotosSav rows are fetched; this class never saves it.
     */
    protected EOEditingContext editingContext;
    protected EOFetchSpecification	myFetch;
    protected NSMutableDictionary	myParametres = new NSMutableDictionary();
    /**
     * Bytes of the photo in the selected PhotosSav row. displayGroupDidChangeSelection sets it,
     * clearTextFields resets it, and associerAcquisitionSAV copies it.
     */
    protected NSData		datasPhoto;

    protected NSSelector infosEtudiant;


	public void initObject() {
	
		NSApp = (Superviseur) NSApplication.sharedApplication();
		// Without this, selection changes would not reach displayGroupDidChangeSelection and
		// datasPhoto would stay null.
		tablePhotosSAV.setDelegate(this);
	
	}
	
	public void	clearTextFields() {
		noIndividu.setStringValue("");
		etudNumero.setStringValue("");
		etudNom.setStringValue("");
		etudPrenom.setStringValue("");
		etudPhoto.setImage(null);
		// Reset together with the table so a photo from the previous student cannot be associated
		// with the next one.
		datasPhoto = null;
		tablePhotosSAV.setObjectArray(null);
	}
	

   public void getInfosSAV(Object sender)
   {
	        

    	// Returns without opening the panel when no student with a positive number is current.
    	if (NSApp.getNoEtudiant() <= 0) return;

		clearTextFields();
		
        etudNumero.setIntValue(NSApp.getNoEtudiant());
        
        etudNom.setStringValue(NSApp.getNomEtudiant());
        etudPrenom.setStringValue(NSApp.getPrenomEtudiant());
        // The individual number is looked up from the student number just written into etudNumero,
        // and the result is unboxed with intValue.
        noIndividu.setIntValue(NSApp.getNoIndividu(etudNumero.intValue()).intValue());
        
		
		// For any other value the table stays empty after clearTextFields, so associating then
		// reports that there is no photo.
		if ("OUI".equals(NSApp.getAccesPhoto())) {
			// The qualifier text is built from the int. For example, individual 1234 gives
			// "noIndividu = 1234".
			stringQualifier = "noIndividu = " + noIndividu.intValue();
			myQualifier = EOQualifier.qualifierWithQualifierFormat(stringQualifier,null);
			// Descending datePrise puts the most recent photo in the first row.
			mySortArray = new NSArray(EOSortOrdering.sortOrderingWithKey("datePrise", EOSortOrdering.CompareDescending));
			myFetch = new EOFetchSpecification("PhotosSav", myQualifier, mySortArray);
			tablePhotosSAV.setObjectArray(editingContext.objectsWithFetchSpecification(myFetch));
		}
	   // Blocks here until the panel's modal session ends.
	   NSApp.runModalForWindow(panelSAV);
		
   }


   public void associerAcquisitionSAV(Object sender)
   {
   
 
		// datasPhoto comes from the selection, so an empty selection, or a row without data, means
		// there is nothing to copy.
		if (tablePhotosSAV.selectedObjects().count() == 0 || datasPhoto == null) {
				NSAlertPanel.runAlert("ERREUR","PAS de PHOTO !!!","OK",null,null);
				return;
		}


		// The lookup uses the number shown in the field. The new record below copies noIndividu
		// from the selected row instead; the two agree because the table was fetched with this
		// same number.
		stringQualifier = "noIndividu = " + noIndividu.intValue();

		myQualifier = EOQualifier.qualifierWithQualifierFormat(stringQualifier,null);
		myFetch = new EOFetchSpecification("PhotosEtudiants",myQualifier,null);
		tablePhotosEtudiant.setObjectArray(localEditingContext.objectsWithFetchSpecification(myFetch));

		// No existing record means one is created; otherwise the first record found is updated.
		if (tablePhotosEtudiant.displayedObjects().count() == 0) {
		

			EOEnterpriseObject object = EOClassDescription.classDescriptionForEntityName("PhotosEtudiants").createInstanceWithEditingContext(localEditingContext,null);
			object.takeValueForKey(((EOGenericRecord)tablePhotosSAV.selectedObjects().objectAtIndex(0)).valueForKey("noIndividu"),"noIndividu");
			object.takeValueForKey(new NSGregorianDate(),"datePrise");
			object.takeValueForKey(datasPhoto,"datasPhoto");
			if(object != null) {
				localEditingContext.insertObject(object);
				// Inserted and saved at once, so the record persists before the notification is
				// posted.
				localEditingContext.saveChanges();
			}
			// Adds the new record to the display group at index 0 so it appears without another
			// fetch.
			tablePhotosEtudiant.insertObjectAtIndex(object,0);
		} else {
			// Selects row 0 so the setSelectedObjectValue calls write into the first record. If
			// several records exist for the individual, only that one changes.
			tablePhotosEtudiant.setSelectionIndexes(new NSArray(new Integer(0)));
			tablePhotosEtudiant.setSelectedObjectValue(new NSGregorianDate(),"datePrise");
			tablePhotosEtudiant.setSelectedObjectValue(datasPhoto,"datasPhoto");
			localEditingContext.saveChanges();

		}
		// Posted with this controller as the object and no user info, after the save has
		// completed.
		NSNotificationCenter.defaultCenter().postNotification("recuperationPhotoSAV",this,null);					
		
	}
	
  	/**
  	 * Reads tablePhotosSAV whatever group is passed in. Only the first selected row is used.
  	 */
  	public void displayGroupDidChangeSelection(EODisplayGroup group) {

  	
  		if (tablePhotosSAV.selectedObjects().count() == 0) {
  			datasPhoto = null;
  			etudPhoto.setImage(null);
  			return;
  		} 

		// A selected row without photo data clears both the image and datasPhoto, so associating
		// then reports that there is no photo.
		if (((EOGenericRecord)tablePhotosSAV.selectedObjects().objectAtIndex(0)).valueForKey("datasPhoto") != null) {
   			datasPhoto = (NSData)((EOGenericRecord)tablePhotosSAV.selectedObjects().objectAtIndex(0)).valueForKey("datasPhoto");
   			etudPhoto.setImage(new NSImage(datasPhoto));  			
  		} else {
  			datasPhoto = null;
  			etudPhoto.setImage(null);
  		}	
	
	
	}


  	
}
