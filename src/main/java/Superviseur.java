import com.apple.yellow.application.NSAlertPanel;
import com.apple.yellow.application.NSApplication;
import com.apple.yellow.application.NSBox;
import com.apple.yellow.application.NSPanel;
import com.apple.yellow.application.NSPopUpButton;
import com.apple.yellow.application.NSTextField;
import com.apple.yellow.eoaccess.EOAdaptorChannel;
import com.apple.yellow.eoaccess.EOAdaptorContext;
import com.apple.yellow.eoaccess.EOModelGroup;
import com.apple.yellow.eoaccess.EOStoredProcedure;
import com.apple.yellow.eocontrol.EOEditingContext;
import com.apple.yellow.eocontrol.EOFetchSpecification;
import com.apple.yellow.eocontrol.EOGenericRecord;
import com.apple.yellow.eocontrol.EONullValue;
import com.apple.yellow.eocontrol.EOQualifier;
import com.apple.yellow.eointerface.EODisplayGroup;
import com.apple.yellow.foundation.NSArray;
import com.apple.yellow.foundation.NSBundle;
import com.apple.yellow.foundation.NSCharacterSet;
import com.apple.yellow.foundation.NSDictionary;
import com.apple.yellow.foundation.NSException;
import com.apple.yellow.foundation.NSGregorianDate;
import com.apple.yellow.foundation.NSGregorianDateFormatter;
import com.apple.yellow.foundation.NSMutableArray;

import fr.univlr.cri.util.SAUTClient;

import java.util.Properties;

public class Superviseur extends CRIWinApplication {

        // le pilote inferieur qui permet d'acceder a l'etudiant
        InfosEtudiant toInfosEtudiant;
  
        // le pilote inferieur
        GestionSAV toGestionSAV;

        // dictionnaire des info d'Utilisateur
        NSDictionary userInfos;

        // recuperation du dico sortant de la procedure
        protected NSDictionary dicoRetourProc;
        protected NSArray localResult;

        protected NSBox swapViewInfos;
  
        protected NSPopUpButton popupAnnee;
        protected NSPopUpButton popupEtablissement;

        protected String stringQualifier;
        protected EOQualifier myQualifier;
        protected EOFetchSpecification myFetch;
        protected NSArray myResult;

        protected NSPanel panelLogin;
        protected NSTextField login, password;

        protected String localSise, localPhoto, localAbreviation, localReference, localLogin;

        protected Runtime myRunTime = Runtime.getRuntime ();
        protected Process myProcess;

        public Superviseur(){
                super.initApplication();
        }
  
        // Lancement : l'application charge son nib principal, dont elle est le proprietaire,
        // puis traite les evenements
        public static void main(String[] args) {
                Superviseur application = new Superviseur();
                if (application.getLastErrorMessage() != null) {
                        application.setPanel(application.getLastErrorMessage());
                        application.terminate(application);
                }
                NSApplication.loadNibNamed("Mountain", application);
                application.run();
        }

        public String mainModelName()   {
                return "Mountain";
        }
  
        public String getApplicationName()   {
                return "Mountain";
        }
  
        public String configFileName()   {
                return pathForFile("Mountain.config");
        }

        public String configTableName()  {
                return "GarnucheParametres";
        }

        public void awakeFromNib()       {

                // Authentication and the rights check run before the nibs are loaded.
                majUserInfos();

                //Creation du pilote inferieur
                NSApplication.loadNibNamed("GestionSAV.nib", toGestionSAV);
                // initObject must follow loadNibNamed, because the outlets of the sub-controller
                // are only connected once the nib is loaded.
                toGestionSAV.initObject();

                //creation du sous pilote
                NSApplication.loadNibNamed("InfosEtudiant.nib", toInfosEtudiant);
                toInfosEtudiant.initObject();

                // InfosEtudiant must be initialised before its view is placed in the box.
                swapViewInfos.setContentView(toInfosEtudiant.getView());

                localSise = appConfig().valueForKey("GARNUCHE_SISE");
                localPhoto = appConfig().valueForKey("GARNUCHE_PHOTO");
                localAbreviation = appConfig().valueForKey("GARNUCHE_ABREVIATION");
                localReference = appConfig().valueForKey("GARNUCHE_ANNEE_REFERENCE");
                
                myProcess = null;

                // On initialise la combo box des etablissements
                popupEtablissement.addItemsWithTitles(appConfig().valuesForKey("GARNUCHE_ETABLISSEMENT"));
                // Drops index 0, the entry the popup held before the configured values were added.
                popupEtablissement.removeItemAtIndex(0);

                // On selectionne l'etablissement par defaut
                popupEtablissement.selectItemWithTitle(localSise);
        
                // On initialise la combo box des annees
                stringQualifier = new String("fannKey > 0");
                myQualifier = EOQualifier.qualifierWithQualifierFormat(stringQualifier, null);
                myFetch = new EOFetchSpecification ("ScolariteAnnee", myQualifier, null);
                myResult = super.editingContext().objectsWithFetchSpecification(myFetch);

                for (int comptAnnees = 0; comptAnnees < myResult.count(); comptAnnees++)
                        popupAnnee.addItem((String)(((EOGenericRecord)myResult.objectAtIndex(comptAnnees)).valueForKey("fannKeyChar")));
                // Drops index 0, the entry present before the loop appended the years.
                popupAnnee.removeItemAtIndex(0);
        
                // GARNUCHE_ANNEE_REFERENCE must match a fannKeyChar title to be preselected.
                popupAnnee.selectItemWithTitle(localReference);

        }

        /****************************/
        /****Verification d'acces ****/
        /****************************/  
  
        public void majUserInfos() {

                String casLogin = CRIWinApplication.getCASUserName();

                if (casLogin != null)
                {
                        localLogin = casLogin;
                }
                else
                {
                        String useSAUT = appConfig().valueForKey("SAUT_USER");
            
                        if ( (useSAUT == null) || ("YES".equals(useSAUT)) || ("OUI".equals(useSAUT)) )
                        {
                                login.setStringValue(System.getProperty("user.name"));
                                password.selectText(this);

                                SAUTClient saut_c = new SAUTClient(appConfig().valueForKey("SAUT_URL"));
                                // Blocks until validerLogin calls stopModal. The login is
                                // lowercased before it is sent.
                                runModalForWindow(panelLogin);
                                String request = saut_c.requestDecryptedUserInfo( login.stringValue().toLowerCase(), password.stringValue(),	appConfig().valueForKey("APP_ALIAS") );
                                Properties proper = SAUTClient.toProperties( request );

                                // Any errno other than "0" shows the returned message and
                                // terminates the application.
                                if ( ! "0".equals(proper.getProperty("errno")) )
                                {
                                        this.setPanel(proper.getProperty("msg"));
                                        stopModal();
                                        terminate(this);
                                }
                                localLogin = proper.getProperty("login");
                        }
                        else
                                localLogin =  System.getProperty("user.name");  

                }
     
                panelLogin.orderOut(this);
                // Every path ends with the rights check, so localLogin must be set by this point.
                aDroitPourApplication();
        }

        public void aDroitPourApplication() {

                // le login est passe en argument pour ne pas etre interprete dans le format
                stringQualifier = new String("utiUsernameLower = %@ and utiPhoto = 1");
                // The login is passed as an argument so that it is not interpreted by the format.
                myQualifier = EOQualifier.qualifierWithQualifierFormat(stringQualifier, new NSArray(localLogin.toLowerCase()));
                myFetch = new EOFetchSpecification ("Utilisateur", myQualifier, null);
                myResult = super.editingContext().objectsWithFetchSpecification(myFetch);

                // Access requires a Utilisateur row whose lowercased name matches and whose
                // utiPhoto is 1. Otherwise the application stops.
                if (myResult.count() == 0)
                {
                        NSAlertPanel.runAlert("ERREUR", "PAS d'AUTORISATION !!!", "OK", null, null);
                        terminate(this);
                }

        }

        // Validation du panneau d'authentification
        public void validerLogin (Object sender) {
                stopModal();                
        }

        /***Fin Verification d'acces****/ 

        public EOEditingContext editingContext() {
                return super.editingContext();
        } 

        public EOAdaptorContext adaptorContext() {
                return super.adaptorContext();
        }

        public EOAdaptorChannel adaptorChannel() {
                return super.adaptorChannel();
        }
  
        public String recupererChaine(String uneChaine) {
  
                String chaineEnRetour = "";
  
                // Returns "" for null, the EO null value, "", "*nil*" and "<null>". Any other
                // string is returned unchanged.
                if ((uneChaine != null) && (EONullValue.nullValue().compareAscending(uneChaine)!=0) && (!uneChaine.equals("")) && (!uneChaine.equals("*nil*")) && (!uneChaine.equals("<null>")))
                        chaineEnRetour = uneChaine;
  
                return  chaineEnRetour;
        }
  
        // Permet de "fetcher" une dg
        public void fetchTable(EOEditingContext unEditingContext, EODisplayGroup uneDisplayGroup, String nomTable, EOQualifier unQualifier,NSArray unSort, boolean selectFirst) {
        
                uneDisplayGroup.setSelectsFirstObjectAfterFetch(selectFirst);
        
                myFetch = new EOFetchSpecification(nomTable,unQualifier,unSort);
                // Refetched objects take the database values instead of the copies already held in
                // the editing context. Rows are fetched distinct.
                myFetch.setRefreshesRefetchedObjects(true);
                myFetch.setUsesDistinct(true);
        
                myResult = unEditingContext.objectsWithFetchSpecification(myFetch);
        
                // The display group receives the new array and is redrawn.
                uneDisplayGroup.setObjectArray(myResult);
                uneDisplayGroup.redisplay();
        
        }

        // Permet d''executer une procedure stockee
        public boolean executeProcedureSansCommit(String nomProcedure, NSDictionary dicoParas) {

                String composanteErreurH = "";
                String composanteError = "";
                // definition de la procedure    
                if (!adaptorChannel().isOpen())
                        adaptorChannel().openChannel();

                // The procedure is looked up by name in the default model group. Nothing is
                // committed here, so the caller decides when the work becomes permanent.
                EOStoredProcedure localStoredProcedure = EOModelGroup.defaultGroup().storedProcedureNamed(nomProcedure);        
        
                trace("Procedure : " + nomProcedure + "\nDico : " + dicoParas);
        
                // on essaye d''executer la procedure
                try {
            
                        adaptorChannel().executeStoredProcedure(localStoredProcedure, dicoParas);

                }
      
                catch (NSException anException) {
            
                        composanteErreurH = "Echec de la procedure <" + nomProcedure + "> ";
                        String messageErreur = anException.toString();
            
                        int flag = 0; // on se sert d''un flag
                        // On failure the alert shows the procedure name followed by part of the
                        // exception text, from its last ':' before a line break up to that break.
                        // If no line break is reached, only the procedure name is shown.
                        for (int i = 0; i < messageErreur.length() && flag == 0; i++) {
                                if (messageErreur.charAt(i) == ':') { // on coupe au niveau des :
                                        messageErreur = messageErreur.substring(i); 
                                        i = 0;
                                }
                                if (messageErreur.charAt(i) == '\n') { // on coupe au niveau du \n
                                        flag = flag + 1;
                                        composanteError = messageErreur.substring(0,i);
                                }
                        } // fin for

                        NSAlertPanel.runAlert("ERREUR", composanteErreurH + composanteError, "OK", null, null);
                        dicoRetourProc = null;
                        return false;

                } // fin catch

                // si on est la, c''est qu''il n''y a pas eu d''exception
                dicoRetourProc = adaptorChannel().returnValuesForLastStoredProcedureInvocation();
                return true;

        } // fin de executeProcedureSansCommit

        public void setPanel(String unTitre) {
                NSAlertPanel.runAlert("ERREUR", unTitre, "OK", null, null);
        }

        // fonction pour tracer 
        public void trace(String ch) {
                System.out.println(ch);
        }

        // Permet de retourner l''annee universitaire 
        public int anneeUniversitaire() {
  
                NSGregorianDate uneDateCourante = new NSGregorianDate();
  
                if (uneDateCourante.monthOfYear() < 9)
                        return uneDateCourante.yearOfCommonEra() - 1;
                else
                        return uneDateCourante.yearOfCommonEra();
        }


        // Permet de formatter une date en String
        public String dateToString(NSGregorianDate uneDate, String format) {

                String dateEnString = "";
                NSGregorianDateFormatter dateFormatter = new NSGregorianDateFormatter(format, false);

                // A formatting failure yields "" instead of an exception.
                try {

                        dateEnString = dateFormatter.stringForObjectValue(uneDate);

                } catch (Exception e) {

                        dateEnString = "";
                }

                return dateEnString;
        }

        // Permet de formatter une String en date
        public NSGregorianDate stringToDate(String uneString, String format){

                NSGregorianDate uneDateConvertie = null;

                // An empty string, or one whose second character is a space, returns null without
                // parsing. A parse failure also returns null.
                if (uneString.length() > 0 && uneString.charAt(1) != ' '){

                        NSGregorianDateFormatter dateFormatter = new NSGregorianDateFormatter(format, false);

                        try {    
                                uneDateConvertie = (NSGregorianDate) dateFormatter.objectValueForString(uneString);
                        }
                        catch (Exception e) {
                                uneDateConvertie = null;
                        }
                }

                return uneDateConvertie;
        }

        // Prend un tableau et un separateur et forme une seule string
        public String componentsJoinedByString(NSArray componentsAFusionner, String separateur) {

                String chaineAFormer = "";

                String chaineAJouter = (String) componentsAFusionner.objectAtIndex(0);
                chaineAFormer = chaineAJouter;
                for (int i=1;i < componentsAFusionner.count(); i++) {
                        chaineAJouter = chaineAJouter + separateur + componentsAFusionner.objectAtIndex(i);
                        chaineAFormer = chaineAJouter; 
                }

                return chaineAFormer;
        }

        // Permet de fragmenter une String à partir d un separateur
        public NSArray componentsSeparatedByString(String uneString, String separateur) {

                NSMutableArray components = new NSMutableArray();

                String uneStringAFragmenter = uneString;

                while (uneStringAFragmenter.indexOf(separateur)>-1) {

                        int indexDebutSeparateur = uneStringAFragmenter.indexOf(separateur);
                        String unComposant = uneStringAFragmenter.substring(0,indexDebutSeparateur);
                        components.addObject(unComposant);

                        int indexFinSeparateur = indexDebutSeparateur + separateur.length();
                        uneStringAFragmenter = uneStringAFragmenter.substring(indexFinSeparateur,uneStringAFragmenter.length());        

                }

                components.addObject(uneStringAFragmenter);

                return components;

        }

        // Retourne vrai si le caractere est present une ou plusieurs fois dans la chaine
        public boolean characterIsPresentInString(String uneString, String caractere) {

                boolean caractereIsPresent = false;

                String uneChaineEtudiee = String.valueOf(uneString);

                // Each occurrence of the separator adds one component, so more than one component
                // means at least one occurrence.
                NSArray components = componentsSeparatedByString(uneChaineEtudiee, caractere);
                if (components.count() > 1)
                        caractereIsPresent = true;

                return caractereIsPresent;

        }

        // Formatte le champ Jour de la date
        public String formatterJour(String unJour) {

                // Only a single character is padded, so "7" becomes "07".
                if (unJour.length() == 1)
                {
                        unJour = "0" + unJour;
                }

                return unJour;

        }

        // Formatte le champ Mois de la date
        public String formatterMois(String unMois) {

                // Only a single character is padded, so "7" becomes "07".
                if (unMois.length() == 1)
                {
                        unMois = "0" + unMois;
                }

                return unMois;

        }

        // Formatte le champ Annee de la date
        public String formatterAnnee(String uneAnnee) {

                // Only two-digit years are expanded. "07" becomes "2007" and "85" becomes "1985",
                // while other lengths pass through unchanged.
                if (uneAnnee.length() == 2)
                {
                        if (new Integer(uneAnnee).intValue() < 10)
                                uneAnnee = "20" + uneAnnee;
                        else        
                                uneAnnee = "19" + uneAnnee;
                }

                return uneAnnee;

        }

        // Complete une date saisie a partir de ses chiffres, au format jj/mm/aaaa
        public String dateCompletion(String uneDate) {

                NSGregorianDate uneDateDuJour = new NSGregorianDate();
                int anneeDuJour = uneDateDuJour.yearOfCommonEra();
                int moisDuJour = uneDateDuJour.monthOfYear();

                String uneDateRetour = "";

                String uneDateAchiffre = "";

                String jour = "";
                String mois = "";
                String annee = "";

                // On etudie et on recupere les chiffres de la chaine passee
                for (int i=0;i < uneDate.length();i++) {
                        if (estUnChiffre(uneDate.charAt(i)))
                                uneDateAchiffre = uneDateAchiffre + uneDate.charAt(i);
                }

                // Si la date saisie contient 1 seul chiffre : initialiser jour
                if (uneDateAchiffre.length() == 1) {
                        jour = uneDateAchiffre;
                        mois = new Integer(moisDuJour).toString();
                        annee = new Integer(anneeDuJour).toString();
                }
                // Si la date contient 2 chiffres : soit 2 pour le jour, 
                // soit 1 pour le jour et 1 pour le mois
                if (uneDateAchiffre.length() == 2) {
                        jour = uneDateAchiffre;
                        mois = new Integer(moisDuJour).toString();

                        annee = new Integer(anneeDuJour).toString();

                        if (!dateIsValid(formatterJour(jour) + "/" + formatterMois(mois) + "/" + formatterAnnee(annee))){
                                jour = uneDateAchiffre.substring(0,1);
                                mois = uneDateAchiffre.substring(1);
                                mois = mois.substring(0,1);
                        }

                }
                // Si la date contient 3 chiffres : 2 pour le jour et 1 pour le mois, 
                // ou 1 pour le jour et 2 pour le mois
                if (uneDateAchiffre.length() == 3) {
                        annee = new Integer(anneeDuJour).toString();
                        mois = uneDateAchiffre.substring(2);
                        mois = mois.substring(0,1);
                        jour = uneDateAchiffre.substring(0,2);

                        if (!dateIsValid(formatterJour(jour) + "/" + formatterMois(mois) + "/" + formatterAnnee(annee))){
                                jour = uneDateAchiffre.substring(0,1);
                                mois = uneDateAchiffre.substring(1);
                                mois = mois.substring(0,2);
                        }

                }
                // Si la date contient 4 chiffres : 2 pour le jour et 2 pour le mois, 
                // ou 1 pour le jour, 1 pour le mois et 2 pour l annee
                if (uneDateAchiffre.length() == 4) {
                        jour = uneDateAchiffre.substring(0,2);

                        mois  = uneDateAchiffre.substring(2);
                        mois  = mois.substring(0,2);

                        annee = new Integer(anneeDuJour).toString();

                        if (!dateIsValid(formatterJour(jour) + "/" + formatterMois(mois) + "/" + formatterAnnee(annee))){
                                jour = uneDateAchiffre.substring(0,1);
                                mois = uneDateAchiffre.substring(1);
                                mois = mois.substring(0,1);
                                annee = uneDateAchiffre.substring(2);
                                annee = annee.substring(0,2);
                        }

                }
                // Si la date contient 5 chiffres : 2 pour le jour, 1 pour le mois et 2 pour l annee, 
                // ou 1 pour le jour, 2 pour le mois et 2 pour l annee
                if (uneDateAchiffre.length() == 5) {
                        annee = uneDateAchiffre.substring(3);
                        annee = annee.substring(0,2);

                        mois = uneDateAchiffre.substring(2);
                        mois = mois.substring(0,1);

                        jour = uneDateAchiffre.substring(0,2);

                        if (!dateIsValid(formatterJour(jour) + "/" + formatterMois(mois) + "/" + formatterAnnee(annee))){
                                jour = uneDateAchiffre.substring(0,1);

                                mois = uneDateAchiffre.substring(1);
                                mois = mois.substring(0,2);
                        }

                }
                // Si la date contient 6 chiffres : 2 pour le jour,2 pour le mois, 2 pour l annee, 
                // ou 1 pour le jour, 1 pour le mois et 4 pour l annee
                if (uneDateAchiffre.length() == 6) {

                        String anneeATester = uneDateAchiffre.substring(2);
                        anneeATester = anneeATester.substring(0,4);
                        if (new Integer(anneeATester).intValue() > 1900){
                                jour = uneDateAchiffre.substring(0,1);
                                mois = uneDateAchiffre.substring(1);
                                mois = mois.substring(0,1);
                                annee = uneDateAchiffre.substring(2);
                                annee = annee.substring(0,4);
                        }
                        else{
                                jour = uneDateAchiffre.substring(0,2);
                                mois = uneDateAchiffre.substring(2);
                                mois = mois.substring(0,2);
                                annee = uneDateAchiffre.substring(4);
                                annee = annee.substring(0,2);
                        }
                }
                // Si la date contient 7 chiffres : 1 pour le jour,2 pour le mois et 4 pour l annee, 
                // ou 2 pour le jour,1 pour le mois  et 4 pour l annee
                if (uneDateAchiffre.length() == 7) {
                        annee = uneDateAchiffre.substring(3);
                        annee = annee.substring(0,4);

                        mois = uneDateAchiffre.substring(1);
                        mois = mois.substring(0,2);

                        if (new Integer(mois).intValue() <= 12){
                                jour = uneDateAchiffre.substring(0,1);
                        }
                        else{
                                jour = uneDateAchiffre.substring(0,2);
                                mois = uneDateAchiffre.substring(2);
                                mois = mois.substring(0,1);
                        }
                }

                // Si la date contient 8 chiffres : 2 pour le jour,2 pour le mois et 4 pour l annee
                if (uneDateAchiffre.length() == 8) {
                        jour = uneDateAchiffre.substring(0,2);
                        mois = uneDateAchiffre.substring(2);
                        mois = mois.substring(0,2);
                        annee = uneDateAchiffre.substring(4);
                        annee = annee.substring(0,4);
                }

                uneDateRetour = formatterJour(jour) + '/' + formatterMois(mois) + '/' + formatterAnnee(annee);

                // Any incomplete or impossible result shows an alert and returns "". Callers must
                // treat "" as a rejected entry.
                if (!dateIsValid(uneDateRetour)) {
                        NSAlertPanel.runAlert("ERREUR", "Erreur de saisie de date ... \n" + uneDateRetour + " : non valide ", "OK", null, null);
                        return "";
                }

                return uneDateRetour;

        }

        // Permet de dire si un caractere est un chiffre ou non
        public boolean estUnChiffre (char unCaractere) {

                boolean bonCaractere = false;

                if (NSCharacterSet.decimalDigitCharacterSet().characterIsMember(unCaractere))
                        bonCaractere = true;

                return bonCaractere;

        }

        /* Permet de dire si une date saisie ou passe en parametre est 
  d'un format conforme a une date - ne teste pas l'epoque */
        public boolean dateIsValid(String uneDateString) {

                boolean dateValid;

                String uneDateStringRetour = dateToString(stringToDate(uneDateString, "%d/%m/%Y"), "%d/%m/%Y");

                if (!uneDateStringRetour.equals(uneDateString))
                        dateValid = false;
                else
                        dateValid = true;

                return dateValid;

        }

        // Permet de retourner l''annee scolaire en cours
        public int anneeScolaire() {
                // The selected year title must be numeric, because it is parsed as an int.
                return (new Integer (popupAnnee.titleOfSelectedItem()).intValue());
        }

        // Permet de retourner le numero d''etudiant selectionne
        public int getNoEtudiant() {
                return toInfosEtudiant.getNoEtudiant();
        }
 
        // Permet de retourner le nom d''etudiant selectionne
        public String getNomEtudiant() {
                return toInfosEtudiant.getNomEtudiant();
        }

        // Permet de retourner le prenom d''etudiant selectionne
        public String getPrenomEtudiant() {
                return toInfosEtudiant.getPrenomEtudiant();
        }

        public Number getNoIndividu(int noEtudiant) {

                Number unNoIndividu;
  
                stringQualifier = new String( "etudNumero = " + noEtudiant );
   
                myQualifier = EOQualifier.qualifierWithQualifierFormat(stringQualifier, null);
  
                // Expects at least one Etudiant with this number and takes the noIndividu of the
                // first one.
                unNoIndividu = (Number) ((NSArray)this.fetchArrayWithNomTable("Etudiant", myQualifier, null).valueForKey("noIndividu")).objectAtIndex(0);
  
                return unNoIndividu;
        }

        public String getAbreviation() {
                return localAbreviation;
        }

        public String getEtablissement() {
                return popupEtablissement.titleOfSelectedItem();
        }

        // Permet de retourner si une date est superieure a une autre
        public boolean dateSuperieure(NSGregorianDate uneDate, NSGregorianDate uneDate2) {

                boolean estSuperieure;
  
                // True only when the first date is strictly later. Equal dates give false.
                if (uneDate.compare(uneDate2) == 1)
                        estSuperieure = true;
                else
                        estSuperieure = false;

                return estSuperieure;
        } 

        public String getLogin() {
                return localLogin;
        }

        public String getAccesPhoto() {
                return localPhoto;
        }

        // Permet de recuperer le chemin du dossier ou sont stockees les photos 
        // d''une scannerisation
        public String getPhotoCheminSortie() {

                String photoCheminSortie = appConfig().valueForKey("PHOTO_CHEMIN_PHOTO");

                return photoCheminSortie;
        } 

        // Permet de recuperer le chemin de l''exe de localisation
        public String getPlaquetteLocalisation() {

                String plaquetteLocalisation = appConfig().valueForKey("PLAQUETTE_URL_LOCALISATION");

                return plaquetteLocalisation;
        } 

        // Permet de recuperer la date d''effet du certificat a partir 
        // du parametre DATE_EFFET_CERTIFICAT de la table garnucheParametres
        public String getDateEffetCertificat() {

                String dateCert = appConfig().valueForKey("DATE_EFFET_CERTIFICAT");

                return dateCert;
        } 

        // Permet de recuperer la date d''effet du certificat et de la carte a partir 
        // du parametre DATE_EFFET_COUVERTURE de la table garnucheParametres
        public String getDateEffetCouverture() {

                String dateCert = appConfig().valueForKey("DATE_EFFET_COUVERTURE");

                return dateCert;
        } 

        // Permet de recuperer le prefixe des codes barres a partir 
        // du parametre CODE_BARRE_PREFIXE de la table garnucheParametres
        public String getPrefixeCodeBu() {

                String prefixeCode = appConfig().valueForKey("CODE_BARRE_PREFIXE");

                return prefixeCode;
        } 

        // Permet de recuperer l''instance du process prise de photo
        public Process getProcess() {

                return myProcess;

        } 

        /************************************************************/ 
        /************** Fonctions de Connected Camera ***************/
        /************************************************************/     

        public void ouvrirAcquisition(Object sender) {
            
                // exitValue throws while the previous capture process is still running. In that
                // case the process is destroyed, so only one capture process is kept.
                try
                {
                        if (myProcess != null)
                                myProcess.exitValue();
                }
                catch (Exception excPrise) {
                        myProcess.destroy();
                }  

                String commandeLanceurPrise = appConfig().valueForKey("PHOTO_LANCEUR");
                String localisationPrise = appConfig().valueForKey("PHOTO_LOCALISATION");
                String urlCamera_1 = appConfig().valueForKey("PHOTO_URL_CAMERA_1");
                String urlCamera_2 = appConfig().valueForKey("PHOTO_URL_CAMERA_2");
                String cheminPhoto = appConfig().valueForKey("PHOTO_CHEMIN_PHOTO");
                String rotationPhoto = appConfig().valueForKey("PHOTO_ROTATION");

                // If any required key is missing, or both camera URLs are missing, only the usage
                // line is printed and nothing is launched.
                if ((commandeLanceurPrise == null) || (localisationPrise == null) || ((urlCamera_1 == null) && (urlCamera_2 == null)) || (cheminPhoto == null) || (rotationPhoto == null))
                        System.out.println("Arguments : -u:PHOTO_URL_CAMERA_1 [-u2:PHOTO_URL_CAMERA_2 -d:PHOTO_CHEMIN_PHOTO -r:PHOTO_ROTATION \u00e0 la source par pas de 90 degr\u00e8s]");
                else {

                        // PHOTO_LOCALISATION is appended to the bundle path, so it is read
                        // relative to the application bundle.
                        localisationPrise = NSBundle.mainBundle().bundlePath() + localisationPrise;

                        String commandeLancement = commandeLanceurPrise + " -classpath " + localisationPrise + " PrisePhoto" + " -u:" + 
                        "\"" + urlCamera_1 + "\"" + " -u2:" + "\"" + urlCamera_2 + "\"" +
                         " -d:" + "\"" + cheminPhoto + "\"" + " -r:" + rotationPhoto;

                        try
                        {
                                myProcess = myRunTime.exec(commandeLancement);
                        }
                        catch (Exception uneExcpetion) {
                                System.out.println("exception : " + uneExcpetion);
                                uneExcpetion.printStackTrace();
                                myProcess = null;
                                setPanel("Echec du lancement de la prise de photo");
                        }
                }
  
        }

        public void quitterApplication(Object sender) {
            
                // The capture process is destroyed so it does not outlive the application.
                if (myProcess != null)
                        myProcess.destroy();

                terminate(this);
        }


} // fin class Superviseur
