/*
 * Looks up a student by the number typed in numeroEtud for the current school year, shows their
 * identity, diploma label and photo, and prints their card as a PDF. getInfosEtudiant fetches the
 * VEtudCarte row and hands off to afficherInfosEtudiant, which fills the text fields, the
 * VIdiplCarte and photo display groups, and enables the print button. imprimer reads row 0 of
 * those same groups, fetches payment data, fills a parameter dictionary through many small
 * formatting helpers, renders a report, and opens the written file. stringQualifier, myQualifier,
 * myFetch, mySortArray and myParametres are scratch state that each method overwrites.
 * associerAcquisition stores an acquired photo through a stored procedure and then reruns the
 * lookup; a "recuperationPhotoSAV" notification also reruns the display step.
 */
import com.apple.yellow.application.NSApplication;
import com.apple.yellow.application.NSButton;
import com.apple.yellow.application.NSImage;
import com.apple.yellow.application.NSImageView;
import com.apple.yellow.application.NSTextField;
import com.apple.yellow.application.NSTextView;
import com.apple.yellow.application.NSView;
import com.apple.yellow.application.NSWorkspace;
import com.apple.yellow.eocontrol.EOClassDescription;
import com.apple.yellow.eocontrol.EOEditingContext;
import com.apple.yellow.eocontrol.EOEnterpriseObject;
import com.apple.yellow.eocontrol.EOFetchSpecification;
import com.apple.yellow.eocontrol.EOGenericRecord;
import com.apple.yellow.eocontrol.EOQualifier;
import com.apple.yellow.eocontrol.EOSortOrdering;
import com.apple.yellow.eointerface.EODisplayGroup;
import com.apple.yellow.foundation.NSArray;
import com.apple.yellow.foundation.NSBundle;
import com.apple.yellow.foundation.NSData;
import com.apple.yellow.foundation.NSGregorianDate;
import com.apple.yellow.foundation.NSMutableDictionary;
import com.apple.yellow.foundation.NSNotification;
import com.apple.yellow.foundation.NSNotificationCenter;
import com.apple.yellow.foundation.NSSelector;
import com.reportmill.webobjects.ReportMill;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * None of the views, display groups, editing contexts or toCodeBarrePdf are assigned in this
 * class, so they must be set before use. initObject must run before any other method, because it
 * sets NSApp and initializes the bar-code helper.
 */
public class InfosEtudiant
{
    //--------------------------------------------------------------------------
    //           Variables d'instances
    //--------------------------------------------------------------------------
    // Amarrages vers l'application
    Superviseur NSApp;
    /**
     * Turns a code string into PDF data, which imprimer stores under "codeBarrePdf". It is
     * initialized in initObject.
     */
    CodeBarrePdf toCodeBarrePdf;
    // Amarrages utilises par le composant
    // Les tables
    EODisplayGroup tableEtudiant, tableVEtudCarte, tablePhotosEtudiant, tablePhotosEtudiantOld, tableVIdiplCarte;
    /**
     * Only imprimer fills these two groups. tablePaiementCarte holds Paiement rows sorted by
     * paieNumero and is read by quittanceEtudiant. tableVDPaieCarte holds VDpaieCarteRestant rows
     * with a positive detailMontant and is scanned by regimeEtudiant.
     */
    EODisplayGroup tablePaiementCarte,tableVDPaieCarte;
    /**
     * Used only by associerAcquisition, both to fetch photos and to invalidate the cached photo
     * row.
     */
    EOEditingContext localEditingContext;
    // Les champs
    NSView myView;
    /**
     * numeroEtud is the one input field. Its text feeds the lookup, the bar code, duplicate
     * tracking and photo acquisition. The other four fields are outputs written by
     * afficherInfosEtudiant and emptied by clearTextFields.
     */
    NSTextField nom,prenom,numeroEtud,dateNais,villeNais;
    /**
     * Holds the label built by getChaineDiplome. imprimer reads the text back from this view as
     * "chaineDiplome", so the printed label is whatever the view currently shows.
     */
    NSTextView libelleDiplome;
    /**
     * Both views always get an image built from the same datasPhoto bytes, or both are cleared
     * together.
     */
    NSImageView photo, bigPhoto;
    /**
     * btnImprimer is enabled only after a successful display. When cocheDuplicata has state 1, the
     * report is marked "DUPLICATA" and a Duplicatas row is created or incremented after printing.
     */
    NSButton btnImprimer, cocheDuplicata;
    // Autres
    String stringQualifier;
    /**
     * Sort orderings for the next fetch; imprimer builds a new one before each of its two fetches.
     */
    NSArray mySortArray;
    EOQualifier myQualifier;
    /**
     * Every fetch and save goes through this context except in associerAcquisition. saveChanges on
     * it commits all pending changes, not only the object just touched.
     */
    EOEditingContext editingContext;
    EOFetchSpecification myFetch;
    /**
     * imprimer and associerAcquisition share this dictionary and each calls removeAllObjects
     * first, so entries left by one never reach the other.
     */
    NSMutableDictionary myParametres = new NSMutableDictionary();
    /**
     * The photo bytes currently shown. insererAnciennePhoto copies them into a new PhotosEtudiants
     * row, and associerAcquisition temporarily fills them from the acquisition output file.
     */
    NSData datasPhoto;
    protected NSSelector getPhotoSAV;

    /** Methode d'initialisation de l'objet */
    public void initObject() {
        // creation de l'amarrage vers l'application
        NSApp = (Superviseur)NSApplication.sharedApplication();

        // initialisation des differents objets
        toCodeBarrePdf.initObject();

            // prise en compte de la reception de la photo stockee
            getPhotoSAV = new NSSelector("afficherInfosEtudiant", new Class[]{ NSNotification.class });
            // Any poster of "recuperationPhotoSAV" triggers afficherInfosEtudiant. That method
            // reads row 0 of tableVEtudCarte, so a lookup must already have filled that group.
            NSNotificationCenter.defaultCenter().addObserver(this,getPhotoSAV,"recuperationPhotoSAV",null);

        
    }

    public NSView getView() {
        return myView;
    }

    /**
     * Reads the number from the input field, not from the fetched row, so it reflects any edit
     * made since the last lookup.
     */
    public int getNoEtudiant() {
        return (numeroEtud.intValue());
    }

    public String getNomEtudiant() {
        return (nom.stringValue());
    }

    public String getPrenomEtudiant() {
        return (prenom.stringValue());
    }

    /**
     * Leaves numeroEtud and every display group unchanged. Resetting datasPhoto as well stops a
     * later insererAnciennePhoto from storing a previous student's image.
     */
    public void clearTextFields() {
        nom.setStringValue("");
        prenom.setStringValue("");
        dateNais.setStringValue("");
        villeNais.setStringValue("");
        libelleDiplome.setString("");
        photo.setImage(null);
        bigPhoto.setImage(null);
        datasPhoto = null;
    }

    public void getInfosEtudiant(Object sender) {
        // When NSApp.recupererChaine returns "" for the field's text, nothing is fetched, and the
        // previous display and button state remain.
        if ("".equals(NSApp.recupererChaine(numeroEtud.stringValue())))
            return;

        // The qualifier is built as text. For student 42 in school year Y it reads "numeroEtudiant
        // = 42 and anneeScolaire = Y". Only the integer value of the field enters it.
        stringQualifier = "numeroEtudiant = " + numeroEtud.intValue() + " and anneeScolaire = " + NSApp.anneeScolaire();
        myQualifier = EOQualifier.qualifierWithQualifierFormat(stringQualifier,null);
        myFetch = new EOFetchSpecification("VEtudCarte",myQualifier,null);
        // Rows already registered in the editing context are overwritten with fresh database
        // values instead of cached snapshots, so data changed elsewhere shows up on a new lookup.
        myFetch.setRefreshesRefetchedObjects(true);
        // setObjectArray replaces the group's whole contents, and displayedObjects reflects them
        // right after.
        tableVEtudCarte.setObjectArray(editingContext.objectsWithFetchSpecification(myFetch));

        // When there is no row for this number and year, the fields are cleared, there is no card
        // to print, and afficherInfosEtudiant is not called, since it needs a row.
        if (tableVEtudCarte.displayedObjects().count() == 0) {
            clearTextFields();
            btnImprimer.setEnabled(false);
            return;
        }

        // The notification argument is not read by afficherInfosEtudiant, so null is passed.
        afficherInfosEtudiant(null);
    }

    /** Methode liee a la reception d'une notification de type recuperationPhotoSAV */
    public void afficherInfosEtudiant(NSNotification notification) {
        // Only row 0 is shown; any further rows for the same number and year are ignored here.
        EOGenericRecord toEtudiant = (EOGenericRecord)tableVEtudCarte.displayedObjects().objectAtIndex(0);
        EOGenericRecord toPhotoEtudiant = null;

        nom.setStringValue((String)toEtudiant.valueForKey("nom"));
        prenom.setStringValue((String)toEtudiant.valueForKey("prenom"));

        // Both optional values fall back to "", so no stale text from a previous student remains.
        // Dates are shown as day/month/year.
        if (toEtudiant.valueForKey("dateNaissance") != null)
            dateNais.setStringValue(NSApp.dateToString((NSGregorianDate)toEtudiant.valueForKey("dateNaissance"),"%d/%m/%Y"));
        else
            dateNais.setStringValue("");

        if (toEtudiant.valueForKey("communeNaissance") != null)
            villeNais.setStringValue((String)toEtudiant.valueForKey("communeNaissance"));
        else
            villeNais.setStringValue("");

        // numeroHistorique links the student row to its diploma rows here and to its payment rows
        // in imprimer.
        myQualifier = EOQualifier.qualifierWithQualifierFormat("numeroHistorique = " + toEtudiant.valueForKey("numeroHistorique"),null);
        myFetch = new EOFetchSpecification("VIdiplCarte",myQualifier,null);
        myFetch.setRefreshesRefetchedObjects(true);
        tableVIdiplCarte.setObjectArray(editingContext.objectsWithFetchSpecification(myFetch));
        // getChaineDiplome reads the first VIdiplCarte row, which must exist for the student's
        // numeroHistorique.
        libelleDiplome.setString(getChaineDiplome());

        // Both photo tables are emptied first, and stay empty when photo access is not "OUI".
        tablePhotosEtudiant.setObjectArray(null);
        tablePhotosEtudiantOld.setObjectArray(null);
        // The photo-access flag must equal "OUI" exactly; any other value, including null, skips
        // both photo fetches.
        if ("OUI".equals(NSApp.getAccesPhoto())) {
            // The same myQualifier on noIndividu serves both the current and the old photo entity.
            stringQualifier = "noIndividu = " + toEtudiant.valueForKey("noIndividu");
            myQualifier = EOQualifier.qualifierWithQualifierFormat(stringQualifier,null);
            myFetch = new EOFetchSpecification("PhotosEtudiants",myQualifier,null);
            tablePhotosEtudiant.setObjectArray(editingContext.objectsWithFetchSpecification(myFetch));
            // PhotosEtudiantsOld is fetched only when PhotosEtudiants is empty, so otherwise the
            // old table stays empty.
            if (tablePhotosEtudiant.displayedObjects().count() == 0) {
                myFetch = new EOFetchSpecification("PhotosEtudiantsOld",myQualifier,null);
                tablePhotosEtudiantOld.setObjectArray(editingContext.objectsWithFetchSpecification(myFetch));
            }
        }

        // Reset before choosing, so a photo from the previous student can never survive into this
        // display.
        datasPhoto = null;
        // A photo is picked only when a group holds exactly one row. Two or more PhotosEtudiants
        // rows leave toPhotoEtudiant null, because the old group was not fetched in that case.
        if (tablePhotosEtudiant.displayedObjects().count() == 1) {
            toPhotoEtudiant = (EOGenericRecord)tablePhotosEtudiant.displayedObjects().objectAtIndex(0);
        }
        else if (tablePhotosEtudiantOld.displayedObjects().count() == 1) {
            toPhotoEtudiant = (EOGenericRecord)tablePhotosEtudiantOld.displayedObjects().objectAtIndex(0);
        }

        if (toPhotoEtudiant != null && toPhotoEtudiant.valueForKey("datasPhoto") != null) {
            datasPhoto = (NSData)toPhotoEtudiant.valueForKey("datasPhoto");
        }

        // Each view gets its own NSImage built from the same bytes.
        if (datasPhoto != null) {
            photo.setImage(new NSImage(datasPhoto));
            bigPhoto.setImage(new NSImage(datasPhoto));
        }
        else {
            photo.setImage(null);
            bigPhoto.setImage(null);
        }

        // Reached only after a VEtudCarte row was found and displayed; imprimer depends on that
        // row and on the VIdiplCarte rows.
        btnImprimer.setEnabled(true);
    }

    /*
     * Methode retournant le numero etudiant precede de '0'
     */
    public String recupererNumeroEtudiant(int aNumero) {
        // Pads to six characters for values from 100000 down to 1000, but values under 1000 only
        // get a fixed "000" prefix, so 5 gives "0005".
        String theNumero;

        // For example, 42 gives "00042", 999 gives "000999", 1234 gives "001234", 12345 gives
        // "012345", and 123456 gives "123456".
        if (aNumero < 1000)
            theNumero = "000" + aNumero;
        else if (aNumero < 10000)
            theNumero = "00" + aNumero;
        else if (aNumero < 100000)
            theNumero = "0" + aNumero;
        else
            theNumero = String.valueOf(aNumero);

        return (theNumero);
    }

    /**
     * Builds one line per VIdiplCarte row, in display order. Each line holds the filiere (adjusted
     * by recupererFiliere), libelleDipl, the specialities if any, and the year text.
     */
    public String getChaineDiplome() {
        String theChaine = "";
        String theFiliere = "";

        EOGenericRecord toIdiplomes = (EOGenericRecord)tableVIdiplCarte.displayedObjects().objectAtIndex(0);

        // A first row with typeInscription 4 returns this fixed label alone, and the other rows
        // are not examined.
        if(((Number)toIdiplomes.valueForKey("typeInscription")).intValue() == 4)
            return ("PROGRAMME D'ECHANGE INTERNATIONAL");

        theFiliere = recupererFiliere((String)toIdiplomes.valueForKey("filiere"),(String)toIdiplomes.valueForKey("diplType"),(String)toIdiplomes.valueForKey("diplVocation"));

        // Adding the char ' ' to a String appends a space, so each piece ends followed by one.
        theChaine = theFiliere + ' ' + (String)toIdiplomes.valueForKey("libelleDipl") + ' ';

        // Both specialities are appended when either one is non-empty, so an empty one still adds
        // its separating space.
        if (!"".equals(NSApp.recupererChaine((String)toIdiplomes.valueForKey("specialite1"))) || !"".equals(NSApp.recupererChaine((String)toIdiplomes.valueForKey("specialite2"))))
            theChaine = theChaine + ' ' + NSApp.recupererChaine((String)toIdiplomes.valueForKey("specialite1")) + ' ' + NSApp.recupererChaine((String)toIdiplomes.valueForKey("specialite2"));

        // Example: filiere "D.U.T.", libelleDipl "X", no specialities, anneeSuivie 2 and
        // diplAnneeMaxi 2 give "D.U.T. X  2ème année ", with two spaces before the year.
        theChaine = theChaine + ' ' + recupererAnneeSuiviePourFiliere(theFiliere,((Number)toIdiplomes.valueForKey("anneeSuivie")).intValue(),((Number)toIdiplomes.valueForKey("diplAnneeMaxi")).intValue());

        // traitement specifique pour les inscriptions simultanees
        for (int i=1; i < tableVIdiplCarte.displayedObjects().count(); i++) {
            toIdiplomes = (EOGenericRecord)tableVIdiplCarte.displayedObjects().objectAtIndex(i);

            theFiliere = recupererFiliere((String)toIdiplomes.valueForKey("filiere"),(String)toIdiplomes.valueForKey("diplType"),(String)toIdiplomes.valueForKey("diplVocation"));

            theChaine = theChaine + "\n" + theFiliere + ' ' + (String)toIdiplomes.valueForKey("libelleDipl") + ' ';

            if (!"".equals(NSApp.recupererChaine((String)toIdiplomes.valueForKey("specialite1"))) || !"".equals(NSApp.recupererChaine((String)toIdiplomes.valueForKey("specialite2"))))
                theChaine = theChaine + ' ' + NSApp.recupererChaine((String)toIdiplomes.valueForKey("specialite1")) + ' ' + NSApp.recupererChaine((String)toIdiplomes.valueForKey("specialite2"));

            theChaine = theChaine + ' ' + recupererAnneeSuiviePourFiliere(theFiliere,((Number)toIdiplomes.valueForKey("anneeSuivie")).intValue(),((Number)toIdiplomes.valueForKey("diplAnneeMaxi")).intValue());
        }
        NSApp.trace("Chaine : " + theChaine);
        return (theChaine);
    }

    /*
     * Recuperation du libelle de la filiere (cas du D.E.U.G. IUP) sinon retourne la valeur contenue dans l'enregistrement
     */
    public String recupererFiliere(String uneFiliere, String unTypeDipl, String uneVocation) {
        String theFiliere = "";
       // unTypeDipl, uneVocation and uneFiliere must be non-null, since equals is called on each.
       // Only the exact triple "C", "VP", "D.E.U.G." gains the " IUP" suffix.
       if (unTypeDipl.equals("C") && uneVocation.equals("VP") && uneFiliere.equals("D.E.U.G."))
            theFiliere = uneFiliere + " IUP";
        else
            theFiliere = uneFiliere;

        return (theFiliere);
    }

    /*
     * Recuperation de la chaine concernant l'annee suivie de l'etudiant suivant le diplome prepare'
     */
    public String recupererAnneeSuiviePourFiliere(String uneFiliere,int theAnneeSuivie, int theAnneeMaxi) {
        String theChaine = "";
        int anneeSuivie = theAnneeSuivie;

        // A diploma whose maximum is one year always shows as first year, whatever anneeSuivie
        // holds. For example, maxi 1 and suivie 3 give "1ère année ".
        if (theAnneeMaxi == 1) {
            anneeSuivie = 1;
            if (uneFiliere.equals("D.U.T.")) {
                anneeSuivie = 1;
            }
        }

        // pas d'annee affichee pour les filieres IUP
        if (uneFiliere.equals("D.E.U.G. IUP"))
            anneeSuivie = 0;
        if (uneFiliere.equals("Maîtrise IUP"))
            anneeSuivie = 0;
        if (uneFiliere.equals("Licence IUP"))
            anneeSuivie = 0;

        // 0 gives "", 1 gives "1ère année ", and any other value uses the number, so 3 gives "3ème
        // année ".
        switch (anneeSuivie) {
            case 0 :
                theChaine = "";
                break;
            case 1 :
                theChaine = "1ère année ";
                break;
            default :
                theChaine = anneeSuivie + "ème année ";
                break;
        }

        return (theChaine);
    }


    /** Methode d'impression de la plaquette de l'etudiant */
    public void imprimer(Object sender) {
        String chaineMutuelle,chaineRegime,chaineQuittance,centrePayeur,dateCouverture,dateInscription;
        // Read once at the start. This is the location the PDF is written to and then opened from.
        String thePlaquetteLocalisation = NSApp.getPlaquetteLocalisation();
        String pathSignature;
        String dUrl;
        String myReportPath;
        URL myUrl=null;
        NSData pdfData;
		NSData signature;

        // recuperer les donnees de l'etudiant ==> tableVEtudCarte.displayedObjects().objectAtIndex(0)
        EOGenericRecord toEtudiant = (EOGenericRecord)tableVEtudCarte.displayedObjects().objectAtIndex(0);
        // Both groups must hold at least one row, which a prior successful afficherInfosEtudiant
        // guarantees. This diploma row is used only for testCumulatif.
        EOGenericRecord toIdiplomes = (EOGenericRecord)tableVIdiplCarte.displayedObjects().objectAtIndex(0);

        // initialisation du dictionnaire de parametres
        myParametres.removeAllObjects();

        // classement de la table des paiements
        mySortArray = new NSArray(EOSortOrdering.sortOrderingWithKey("paieNumero",EOSortOrdering.CompareAscending));

        // qualifieur
        myQualifier = EOQualifier.qualifierWithQualifierFormat("histNumero = " + toEtudiant.valueForKey("numeroHistorique"),null);

        // fetch
        myFetch = new EOFetchSpecification("Paiement",myQualifier,mySortArray);
        myFetch.setRefreshesRefetchedObjects(true);
        // Ascending paieNumero order is the order in which quittanceEtudiant lists the receipt
        // numbers.
        tablePaiementCarte.setObjectArray(editingContext.objectsWithFetchSpecification(myFetch));

        // classement de la table des details de paiements
        mySortArray = new NSArray(EOSortOrdering.sortOrderingWithKey("codeCompte",EOSortOrdering.CompareAscending));

        // qualifieur
        myQualifier = EOQualifier.qualifierWithQualifierFormat("numeroHistorique = " + toEtudiant.valueForKey("numeroHistorique") + " and detailMontant > 0",null);

        // fetch
        myFetch = new EOFetchSpecification("VDpaieCarteRestant",myQualifier,mySortArray);
        myFetch.setRefreshesRefetchedObjects(true);
        // This fetch must come before regimeEtudiant, which scans these rows for the
        // social-security amount.
        tableVDPaieCarte.setObjectArray(editingContext.objectsWithFetchSpecification(myFetch));

        // annees scolaires
        myParametres.setObjectForKey(new Integer(NSApp.anneeScolaire()),"annee1");
        // For school year Y, annee1 is Y and annee2 is Y+1.
        myParametres.setObjectForKey(new Integer(NSApp.anneeScolaire()+1),"annee2");

        // donnees etudiant
        myParametres.setObjectForKey(toEtudiant.valueForKey("nom"),"nomEtud");
        myParametres.setObjectForKey(toEtudiant.valueForKey("prenom"),"prenomEtud");
        myParametres.setObjectForKey(toEtudiant.valueForKey("email"),"mail");
        // Taken from the view rather than recomputed, so it matches what is on screen.
        myParametres.setObjectForKey(libelleDiplome.string(),"chaineDiplome");

        // cumulatif, epouse, ine, regime
        myParametres.setObjectForKey(testCumulatif(toIdiplomes),"testCumulatif");
        // Each helper returns "" or a short label, so the template can print its value directly
        // whether or not the case applies.
        myParametres.setObjectForKey(testEpouse(toEtudiant),"testEpouse");
        myParametres.setObjectForKey(codeIne(toEtudiant),"ine");
        myParametres.setObjectForKey(testIne(toEtudiant),"testINE");
        myParametres.setObjectForKey(testRegime(toEtudiant),"testRegime");

        // mutuelle
        chaineMutuelle = mutuelle(toEtudiant);
        // mutuelle gives "OUI " plus the mutual name, or "NON".
        myParametres.setObjectForKey(chaineMutuelle,"chaineMutuelle");

        // regime
        chaineRegime = regimeEtudiant(toEtudiant,NSApp.anneeScolaire());
        // Depends on tableVDPaieCarte having been filled above. It yields "" when neither affSecu
        // nor ayantDroit is 1.
        myParametres.setObjectForKey(chaineRegime,"chaineRegime");

        // quittance
        chaineQuittance = quittanceEtudiant();
        // Depends on tablePaiementCarte having been filled above.
        myParametres.setObjectForKey(chaineQuittance,"chaineQuittance");

        // date de couverture
        dateCouverture = recupererDateCouverture(new NSGregorianDate(),NSApp.anneeScolaire());

        // Computed from the current date; see recupererDateCouverture for the rule.
        myParametres.setObjectForKey(dateCouverture,"dateCouverture");

        // centre payeur
        centrePayeur = recupererCentrePayeur(toEtudiant,NSApp.anneeScolaire());
        // Gives the managing organisation's name, or "Autre".
        myParametres.setObjectForKey(centrePayeur,"centrePayeur");

        // RNE
        myParametres.setObjectForKey(NSApp.getEtablissement(),"rne");

        // codeabarre
        NSData codeBarre = toCodeBarrePdf.dataPourCode(NSApp.getPrefixeCodeBu() + numeroEtud.stringValue());
        // Uses the raw text of the field rather than intValue, so the bar code contains the prefix
        // followed by exactly what was typed.
        myParametres.setObjectForKey(codeBarre,"codeBarrePdf");

        // Gives "e" for any civility other than "M.", so the template can add the feminine ending.
        myParametres.setObjectForKey(accordCivilite((String)toEtudiant.valueForKey("civilite")),"testCivilite");

        //DUPLICATA ?
        if (cocheDuplicata.state() == 1) {
            // The key is absent when the box is unchecked, because the dictionary was cleared
            // above.
            myParametres.setObjectForKey("DUPLICATA","duplicata");
        }

		// Data arrays for the report, keyed by entity name, kept separate from the scalar
		// parameters in myParametres.
		NSMutableDictionary dictionary = new NSMutableDictionary();

        // When the only photo came from the old table, it is first copied into PhotosEtudiants and
        // added to tablePhotosEtudiant, so the array passed to the report below contains it.
        if (tablePhotosEtudiant.displayedObjects().count() == 0 && tablePhotosEtudiantOld.displayedObjects().count() == 1) {
            insererAnciennePhoto();
        }

        dictionary.setObjectForKey(tableVEtudCarte.allObjects(),"VEtudCarte");
        dictionary.setObjectForKey(tableVIdiplCarte.allObjects(),"VIdiplCarte");

        // This second setObjectForKey for "VIdiplCarte" replaces the one above, so the report
        // receives only the first diploma row.
        dictionary.setObjectForKey(new NSArray(tableVIdiplCarte.displayedObjects().objectAtIndex(0)),"VIdiplCarte");

        dictionary.setObjectForKey(tableVDPaieCarte.allObjects(),"VDpaieCarte");

            // May be an empty array when no photo exists.
            dictionary.setObjectForKey(tablePhotosEtudiant.allObjects(),"PhotosEtudiants");

        // The paths use "/", which Java takes on every system.
        // "signatureSG_<abbreviation>.jpg" is preferred, and "signatureSG.jpg" is the fallback.
        pathSignature = NSBundle.mainBundle().bundlePath() + "/Resources/signatureSG_" + NSApp.localAbreviation + ".jpg";

        // Both file checks go through FileCtrl.existsFile with the absolute path under the
        // bundle's Resources folder.
        if (!FileCtrl.existsFile(pathSignature))
            pathSignature = NSBundle.mainBundle().bundlePath() + "/Resources/signatureSG.jpg";

        // The signature is read through a file URL built from the chosen path.
        dUrl = "file:///".concat(pathSignature);

	    try {
    	    myUrl=new URL(dUrl);
    	}
	    catch (MalformedURLException e) {
	        NSApp.trace("Image signatureSG.jpg non trouvee ...");
    	}

        // The signature bytes are passed to the report as the "signatureSG" parameter.
        signature = new NSData(myUrl);
        myParametres.setObjectForKey(signature,"signatureSG");

        // impression de la plaquette
        if (NSApp.localSise.equals(NSApp.getEtablissement())) {
            // As with the signature, a template named with the local abbreviation is preferred,
            // and "plaquette.rpt" is the fallback.
            myReportPath = NSBundle.mainBundle().bundlePath() + "/Resources/plaquette" + NSApp.localAbreviation + ".rpt";

            if (!FileCtrl.existsFile(myReportPath))
                myReportPath = NSBundle.mainBundle().bundlePath() + "/Resources/plaquette.rpt";

            dateInscription = recupererDateInscription(new NSGregorianDate(),NSApp.anneeScolaire());
            myParametres.setObjectForKey(dateInscription,"testDate");

            // Renders the template with the data dictionary and the parameters, returning the PDF
            // bytes.
            pdfData = ReportMill.PDFReportWithTemplateNameOrPath(myReportPath,dictionary,myParametres);
        } else {
            // cas specifique de l'IUT
            myReportPath = NSBundle.mainBundle().bundlePath() + "/Resources/plaquetteIUT" + NSApp.localAbreviation + ".rpt";

            if (!FileCtrl.existsFile(myReportPath))
                myReportPath = NSBundle.mainBundle().bundlePath() + "/Resources/plaquetteIUT.rpt";

            // Unlike the other branch, this passes the current date object itself, not a string.
            myParametres.setObjectForKey(new NSGregorianDate(),"testDate");

            pdfData = ReportMill.PDFReportWithTemplateNameOrPath(myReportPath,dictionary,myParametres);
        }

        try {
            // The setting is a file: URL or a plain file path; openFile below takes the path.
            myUrl = new URL(new URL("file:"), thePlaquetteLocalisation);
        } catch (MalformedURLException exception) {
            System.out.println("Erreur de pdf");
            return;
        }

        // Writes atomically. A failed write is only logged, and the file is still opened below.
        if (!pdfData.writeToURL(myUrl,true)) {
            System.out.println("write failed");
        }

        // Opens the file with NSWorkspace, using just the path part of the URL.
        NSWorkspace.sharedWorkspace().openFile(myUrl.getPath());

        // insertion le cas echeant dans le pool de duplicatas
        if (cocheDuplicata.state() == 1) {
            // Runs only after the PDF was produced and opened.
            insererDuplicata();
        }
    }

    /**
     * Keeps one Duplicatas row per student number and school year. The first duplicate print
     * creates it with nbreCartes 1, and each later one raises the count, for example from 1 to 2,
     * and refreshes dateEdition and dModification.
     */
    public void insererDuplicata() {
        EOEnterpriseObject newObject;

        myQualifier = EOQualifier.qualifierWithQualifierFormat("numeroEtudiant = " + numeroEtud.intValue() + " and anneeScol = " + NSApp.anneeScolaire(),null);
        myFetch = new EOFetchSpecification("Duplicatas",myQualifier,null);
        NSArray toDuplicatas = editingContext.objectsWithFetchSpecification(myFetch);

        // When more than one row matches, only the first is updated.
        if (toDuplicatas.count() == 0) {
            // insertion d'un nouveau duplicata
            newObject = EOClassDescription.classDescriptionForEntityName("Duplicatas").createInstanceWithEditingContext(editingContext,null);
            newObject.takeValueForKey(new Integer(NSApp.anneeScolaire()),"anneeScol");
            newObject.takeValueForKey(new Integer(numeroEtud.intValue()),"numeroEtudiant");
            newObject.takeValueForKey(new Integer(1),"nbreCartes");
            newObject.takeValueForKey(new NSGregorianDate(),"dateEdition");
            newObject.takeValueForKey(new NSGregorianDate(),"dCreation");
            newObject.takeValueForKey(new NSGregorianDate(),"dModification");

            // validation des changements
            if (newObject !=null) {
                editingContext.insertObject(newObject);
                editingContext.saveChanges();
            }
        }
        else {
            // mise a jour d'un duplicata existant
            EOGenericRecord toDuplicata = (EOGenericRecord)toDuplicatas.objectAtIndex(0);
            toDuplicata.takeValueForKey(new NSGregorianDate(),"dateEdition");
            int nbreCartes = (((Number)toDuplicata.valueForKey("nbreCartes")).intValue());
            // The count is read as a Number and written back as an Integer one higher.
            toDuplicata.takeValueForKey(new Integer(nbreCartes+1),"nbreCartes");
            toDuplicata.takeValueForKey(new NSGregorianDate(),"dModification");
            editingContext.saveChanges();
        }
    }

    /**
     * Copies the photo found in the old table into PhotosEtudiants with the current date as
     * datePrise. The bytes are copied only when the local code equals the establishment; otherwise
     * the new row has no datasPhoto.
     */
    public void insererAnciennePhoto() {
        EOEnterpriseObject newObject;

        // image etudiant a sauvegarde autrement
        newObject = EOClassDescription.classDescriptionForEntityName("PhotosEtudiants").createInstanceWithEditingContext(editingContext,null);
        // noIndividu comes from NSApp.getNoIndividu for the typed number, not from the displayed
        // row.
        newObject.takeValueForKey(NSApp.getNoIndividu(numeroEtud.intValue()),"noIndividu");
        newObject.takeValueForKey(new NSGregorianDate(),"datePrise");
        // pour les etudiants SISE uniquement
        if (NSApp.localSise.equals(NSApp.getEtablissement())) {
            newObject.takeValueForKey(datasPhoto,"datasPhoto");
        }

        // validation des changements
        if (newObject !=null) {
            editingContext.insertObject(newObject);
            editingContext.saveChanges();
        }

        // Placing the saved object at index 0 puts it into the array that imprimer hands to the
        // report.
        tablePhotosEtudiant.insertObjectAtIndex(newObject,0);
    }

    /**
     * Any value other than exactly "M." gives "e": "MME" gives "e", and null gives "e" because
     * "M.".equals(null) is false.
     */
    public String accordCivilite(String aCivilite) {
        String theTest;

        if (!"M.".equals(aCivilite)) {
            theTest = "e";
        }
        else {
            theTest = "";
        }

        return (theTest);
    }

    /**
     * The checks run in order. affSecu 1 wins first. Then ayantDroit 1 gives " NON (ayant droit)",
     * -1 gives " OUI", -2 gives " OUI (exonéré)", and any other value, such as 0, gives " NON".
     * Each result starts with a space.
     */
    public String testRegime(EOGenericRecord toEtudiant) {
        String testRegime;

        if (((Number)toEtudiant.valueForKey("affSecu")).intValue() == 1) {
            testRegime = " OUI";
        }
        else if (((Number)toEtudiant.valueForKey("ayantDroit")).intValue() == 1) {
            testRegime = " NON (ayant droit)";
        }
        else if (((Number)toEtudiant.valueForKey("ayantDroit")).intValue() == -1) {
            testRegime = " OUI";
        }
        else if (((Number)toEtudiant.valueForKey("ayantDroit")).intValue() == -2) {
            testRegime = " OUI (exonéré)";
        }
        else
            testRegime = " NON";

        return (testRegime);
    }

    public String mutuelle(EOGenericRecord toEtudiant) {
        String mutuelle;

        // The emptiness test uses recupererChaine, but the raw value is printed, so a libelleMut
        // of "X" gives "OUI X".
        if (toEtudiant.valueForKey("libelleMut") != null && !"".equals(NSApp.recupererChaine((String)toEtudiant.valueForKey("libelleMut"))))
            mutuelle = "OUI " + toEtudiant.valueForKey("libelleMut");
        else
            mutuelle = "NON";

        return (mutuelle);
    }

    /**
     * NSApp.getDateEffetCertificat() is concatenated with the school year and parsed as
     * day/month/year. The prefix must therefore end so that appending the year forms such a date.
     */
    public String recupererDateInscription(NSGregorianDate uneDateHeureTravail, int anneeScolaire) {
        String dateHeureTravail;
        NSGregorianDate dateinscri;

        // a concatener avec NSApp.getDateEffetCertificat()
        dateinscri = NSApp.stringToDate(NSApp.getDateEffetCertificat() + anneeScolaire,"%d/%m/%Y");

        // When NSApp.dateSuperieure(today, effect date) is true, today is printed; otherwise the
        // effect date is printed. The result is formatted day/month/year.
        if (NSApp.dateSuperieure(uneDateHeureTravail, dateinscri))
            dateHeureTravail = NSApp.dateToString(uneDateHeureTravail,"%d/%m/%Y");
        else // la date ne peut pas etre anterieure a la date NSApp.getDateEffetCertificat()+anneeencours
            dateHeureTravail = NSApp.dateToString(dateinscri,"%d/%m/%Y");

        return (dateHeureTravail);
    }

    public String testCumulatif(EOGenericRecord toIdiplomes) {
        String testCumulatif;

        // Only typeInscription 1 gives "Cumulatif"; any other value gives "".
        if (((Number)toIdiplomes.valueForKey("typeInscription")).intValue() == 1)
            testCumulatif = "Cumulatif";
        else
            testCumulatif = "";

        return (testCumulatif);
    }

    /**
     * The INE is printed only when reimmatriculation is null or reduces to "" through
     * recupererChaine. testIne uses the same test, so "<INE>" and the code appear or vanish
     * together.
     */
    public String codeIne(EOGenericRecord toEtudiant) {
        String ine;

        if (toEtudiant.valueForKey("reimmatriculation") != null) {
            if ("".equals(NSApp.recupererChaine((String)toEtudiant.valueForKey("reimmatriculation"))))
                ine = (String)toEtudiant.valueForKey("codeIne");
            else
                ine = "";
        }
        else
            ine = (String)toEtudiant.valueForKey("codeIne");

        return (ine);
    }

    public String testIne(EOGenericRecord toEtudiant) {
        String testIne;

        if (toEtudiant.valueForKey("reimmatriculation") != null) {
            if ("".equals(NSApp.recupererChaine((String)toEtudiant.valueForKey("reimmatriculation"))))
                testIne = "<INE>";
            else
                testIne = "";
        }
        else
            testIne = "<INE>";

        return (testIne);
    }

    public String testEpouse(EOGenericRecord toEtudiant) {
        String epouse;

        // civilite must be non-null here, since equals is called on it. "Epouse " plus the marital
        // name appears only for "MME" with a non-empty nomMarital.
        if (((String)toEtudiant.valueForKey("civilite")).equals("MME")) {
            if (toEtudiant.valueForKey("nomMarital") != null && !"".equals(NSApp.recupererChaine((String)toEtudiant.valueForKey("nomMarital"))))
                epouse = "Epouse " + toEtudiant.valueForKey("nomMarital");
            else
                epouse = "";
        }
        else
            epouse = "";

        return (epouse);
    }


    /**
     * Builds a multi-line text. When affSecu is 1 it gives the registration number, the managing
     * body, a contribution line and the effective date. When ayantDroit is 1 it gives the
     * registration number, "Ayant droit" and the body. Otherwise it returns "".
     */
    public String regimeEtudiant(EOGenericRecord toEtudiant,int anneeEncours) {
        String regimeEtudiant = "";
        String chaineDiverse = "Immatriculation : ";
		int trouve = 0;

        if (((Number)toEtudiant.valueForKey("affSecu")).intValue() == 1) {
            // A null value, or one that recupererChaine turns into "", prints "?".
            if (toEtudiant.valueForKey("codeInsee") != null) {
                if ("".equals(NSApp.recupererChaine((String)toEtudiant.valueForKey("codeInsee"))))
                    chaineDiverse = chaineDiverse + "?";
                else
                    chaineDiverse = chaineDiverse + toEtudiant.valueForKey("codeInsee");
            }
            else
                chaineDiverse = chaineDiverse + "?";

            chaineDiverse = chaineDiverse + "\nOrganisme de gestion : ";

            if (toEtudiant.valueForKey("libelleOrga") != null) {
                if ("".equals(NSApp.recupererChaine((String)toEtudiant.valueForKey("libelleOrga"))))
                    chaineDiverse = chaineDiverse + "?";
                else
                    chaineDiverse = chaineDiverse + toEtudiant.valueForKey("libelleOrga");
            }
            else
                chaineDiverse = chaineDiverse + "?";

            // pas de ligne de cotisation pour l'etablissement 0350097R
            if (!NSApp.localSise.equals("0350097R") && !NSApp.getEtablissement().equals("0350097R")) {
                // This line is left out when either the local code or the establishment equals
                // "0350097R".
                chaineDiverse = chaineDiverse + "\nCotisation : ";

                // bourse 1 prints "BOURSIER" and bourse 4 prints "AUTRE CAS EXONERATION". Any
                // other value looks up the paid amount.
                if (((Number)toEtudiant.valueForKey("bourse")).intValue() == 1)
                    chaineDiverse = chaineDiverse + "BOURSIER";
                else if (((Number)toEtudiant.valueForKey("bourse")).intValue() == 4)
                    chaineDiverse = chaineDiverse + "AUTRE CAS EXONERATION";
                else {
                    // recherche du montant de la securite sociale dans les details de paiement
                    trouve = 0;
                    // Every row labelled "SECURITE SOCIALE ETUDIANTS" appends its amount, so one
                    // match of 215 gives "Cotisation : 215 euros". With no match, " OUI" is
                    // appended instead.
                    for (int i=0; i < tableVDPaieCarte.displayedObjects().count(); i++) {
                        EOGenericRecord toDetail = (EOGenericRecord)tableVDPaieCarte.displayedObjects().objectAtIndex(i);
                        if ("SECURITE SOCIALE ETUDIANTS".equals(toDetail.valueForKey("libelleCompte"))) {
                                chaineDiverse = chaineDiverse + toDetail.valueForKey("detailMontant") + " euros";
                                trouve = 1;
                        }
                    }

                    if (trouve == 0)
                        chaineDiverse = chaineDiverse + " OUI";
                }
            }

            // The effective date uses the year passed in, whereas recupererDateCouverture adds one
            // to it.
            chaineDiverse = chaineDiverse + "\nDate d'effet : " + NSApp.getDateEffetCouverture() + anneeEncours;
            regimeEtudiant = chaineDiverse;
        }
        else if (((Number)toEtudiant.valueForKey("ayantDroit")).intValue() == 1) {
            if (toEtudiant.valueForKey("codeInsee") != null) {
                if ("".equals(NSApp.recupererChaine((String)toEtudiant.valueForKey("codeInsee"))))
                    chaineDiverse = chaineDiverse + "?";
                else
                    chaineDiverse = chaineDiverse + toEtudiant.valueForKey("codeInsee");
            }
            else
                chaineDiverse = chaineDiverse + "?";

            // No separator is placed between "Ayant droit" and the body name that follows.
            chaineDiverse = chaineDiverse + "\nCotisation : Ayant droit";

            if (toEtudiant.valueForKey("libelleOrga") != null) {
                if ("".equals(NSApp.recupererChaine((String)toEtudiant.valueForKey("libelleOrga"))))
                    chaineDiverse = chaineDiverse + "?";
                else
                    chaineDiverse = chaineDiverse + toEtudiant.valueForKey("libelleOrga");
            }
            else
                chaineDiverse = chaineDiverse + "?";

            regimeEtudiant = chaineDiverse;
        }

        return (regimeEtudiant);
    }

    /**
     * Lists every payment number in the order of tablePaiementCarte. Numbers 12 and 15 give "No de
     * quittance : 12 - 15", and no payments give "".
     */
    public String quittanceEtudiant() {
        String theQuittance = "";
        int unePaye;

        for (int i=0; i < tablePaiementCarte.displayedObjects().count(); i++) {
            if (i == 0) {
                unePaye = ((Number)((EOGenericRecord)tablePaiementCarte.displayedObjects().objectAtIndex(0)).valueForKey("paieNumero")).intValue();
                theQuittance = "No de quittance : " + unePaye;
            }
            else {
                unePaye = ((Number)((EOGenericRecord)tablePaiementCarte.displayedObjects().objectAtIndex(i)).valueForKey("paieNumero")).intValue();
                theQuittance = theQuittance + " - " + unePaye;
            }
        }

        return (theQuittance);
    }

    /**
     * Same rule as recupererDateInscription, but built from NSApp.getDateEffetCouverture() and the
     * year after anneeScolaire. The later of the current date and that date is printed.
     */
    public String recupererDateCouverture(NSGregorianDate uneDateHeureTravail, int anneeScolaire) {
        String dateHeureTravail;
        NSGregorianDate dateCouverture;

        // a concatener avec NSApp.getDateEffetCouverture()
        dateCouverture = NSApp.stringToDate(NSApp.getDateEffetCouverture() + (anneeScolaire+1),"%d/%m/%Y");

        if (NSApp.dateSuperieure(uneDateHeureTravail, dateCouverture))
            dateHeureTravail = NSApp.dateToString(uneDateHeureTravail,"%d/%m/%Y");
        else
            dateHeureTravail = NSApp.dateToString(dateCouverture,"%d/%m/%Y");

        return (dateHeureTravail);
    }

    public String recupererCentrePayeur(EOGenericRecord toEtudiant,int anneeEncours) {
        String centrePayeur = "";
        String chaineDiverse = "";

        // When affSecu or ayantDroit is 1, a non-empty libelleOrga is returned, otherwise "Autre".
        // When neither flag is 1, the result is always "Autre".
        if (((Number)toEtudiant.valueForKey("affSecu")).intValue() == 1){
            if (toEtudiant.valueForKey("libelleOrga") != null) {
                if ("".equals(NSApp.recupererChaine((String)toEtudiant.valueForKey("libelleOrga"))))
                    chaineDiverse = chaineDiverse + "Autre";
                else
                    chaineDiverse = chaineDiverse + toEtudiant.valueForKey("libelleOrga");
            }
            else
                chaineDiverse = chaineDiverse + "Autre";

            centrePayeur = chaineDiverse;
        }
        else if (((Number)toEtudiant.valueForKey("ayantDroit")).intValue() == 1){
            if (toEtudiant.valueForKey("libelleOrga") != null) {
                if ("".equals(NSApp.recupererChaine((String)toEtudiant.valueForKey("libelleOrga"))))
                    chaineDiverse = chaineDiverse + "Autre";
                else
                    chaineDiverse = chaineDiverse + toEtudiant.valueForKey("libelleOrga");
            }
            else
                chaineDiverse = chaineDiverse + "Autre";

            centrePayeur = chaineDiverse;
        }
        else {
            centrePayeur = chaineDiverse + "Autre";
        }
        return (centrePayeur);
    }

    public void associerAcquisition(Object sender) {
        // Nothing is done unless NSApp.getProcess() returns a value.
        if (NSApp.getProcess() == null)
            return;

        int unNoEtudiant = getNoEtudiant();

        stringQualifier = "noIndividu = " + NSApp.getNoIndividu(unNoEtudiant);
        myQualifier = EOQualifier.qualifierWithQualifierFormat(stringQualifier,null);
        myFetch = new EOFetchSpecification("PhotosEtudiants",myQualifier,null);
        // Fetched before the procedure runs, so this group holds the photo row that existed
        // beforehand, if any. That row is invalidated below.
        tablePhotosEtudiant.setObjectArray(localEditingContext.objectsWithFetchSpecification(myFetch));

            // recuperer la photo stockee dans le fichier de sortie, provisoirement dans datasPhoto
            datasPhoto = new NSData(new File(NSApp.getPhotoCheminSortie()));

            // initialisation du dictionnaire de parametres
            myParametres.removeAllObjects();
            // The three lowercase keys are passed as the arguments of the stored procedure
            // "insPhotoEtudiant".
            myParametres.setObjectForKey(NSApp.getNoIndividu(unNoEtudiant),"noindividu");
            myParametres.setObjectForKey(new NSGregorianDate(),"dateprise");
            myParametres.setObjectForKey(datasPhoto,"datasphoto");

        // executeProcedureSansCommit leaves committing to this method, so the procedure's work is
        // committed or rolled back here as one transaction.
        NSApp.adaptorContext().beginTransaction();
            if (!NSApp.executeProcedureSansCommit("insPhotoEtudiant",myParametres)) {
                // On failure the work is rolled back and the method returns without refreshing the
                // display.
                NSApp.adaptorContext().rollbackTransaction();
                return;
            }
        NSApp.adaptorContext().commitTransaction();

        // Invalidating the earlier row discards localEditingContext's cached copy of it, so a
        // later fetch reads the stored data instead of the old snapshot. Only the first row is
        // invalidated.
        if (tablePhotosEtudiant.displayedObjects().count() > 0) {
            NSArray objets = new NSArray(localEditingContext.globalIDForObject((EOEnterpriseObject)tablePhotosEtudiant.displayedObjects().objectAtIndex(0)));
            localEditingContext.invalidateObjectsWithGlobalIDs(objets);
        }

        // rechercher la photo qui vient d'etre stockee
        getInfosEtudiant(null);
    }

}
