import com.apple.yellow.application.NSAlertPanel;
import com.apple.yellow.application.NSApplication;
import com.apple.yellow.application.NSCursor;
import com.apple.yellow.application.NSImage;
import com.apple.yellow.application.NSModalSession;
import com.apple.yellow.application.NSWindow;
import com.apple.yellow.application.NSWorkspace;
import com.apple.yellow.eoaccess.EOAdaptor;
import com.apple.yellow.eoaccess.EOAdaptorChannel;
import com.apple.yellow.eoaccess.EOAdaptorContext;
import com.apple.yellow.eoaccess.EOAttribute;
import com.apple.yellow.eoaccess.EODatabaseContext;
import com.apple.yellow.eoaccess.EOEntity;
import com.apple.yellow.eoaccess.EOModel;
import com.apple.yellow.eoaccess.EOModelGroup;
import com.apple.yellow.eoaccess.EOSQLExpression;
import com.apple.yellow.eoaccess.EOStoredProcedure;
import com.apple.yellow.eoaccess.EOUtilities;
import com.apple.yellow.eocontrol.EOClassDescription;
import com.apple.yellow.eocontrol.EOEditingContext;
import com.apple.yellow.eocontrol.EOEnterpriseObject;
import com.apple.yellow.eocontrol.EOFetchSpecification;
import com.apple.yellow.eocontrol.EOObjectStoreCoordinator;
import com.apple.yellow.eocontrol.EOQualifier;
import com.apple.yellow.eointerface.EODisplayGroup;
import com.apple.yellow.foundation.NSArray;
import com.apple.yellow.foundation.NSBundle;
import com.apple.yellow.foundation.NSData;
import com.apple.yellow.foundation.NSDictionary;
import com.apple.yellow.foundation.NSException;
import com.apple.yellow.foundation.NSGregorianDate;
import com.apple.yellow.foundation.NSMutableArray;
import com.apple.yellow.foundation.NSMutableDictionary;
import com.apple.yellow.foundation.NSNotification;
import com.apple.yellow.foundation.NSNotificationCenter;
import com.apple.yellow.foundation.NSObject;
import com.apple.yellow.foundation.NSPoint;
import com.apple.yellow.foundation.NSTimeZone;
import com.apple.yellow.foundation.NSUserDefaults;
import com.reportmill.webobjects.ReportMill;

import fr.univlr.cri.util.SAUTClient;

import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Application de base. Cette classe se charge de configurer les EOModels, le EOEditingContext,
 * le EODatabaseContext, l'EOAdaptorChannel puis un acces par defaut aux methodes de gestion de base
 * de donnees et les parametres de config specifiques a l'appli ...
 * <P>
 * Principaux Services
 * <UL>
 * <LI>adaptorChannel (fetch d'enregistrements sans EO sinon acces bas niveau)
 * <LI>executedProcResult (enregistre les reponses des procedures)
 * <LI>executeSQLQuery
 * <LI>newObjectInEntity...
 * </UL>
 * <p>
 * Les applis developpees doivent renseigner les methodes abstraites de cette classe
 */
public abstract class CRIWinApplication extends NSApplication implements CRIDatabaseManager {
	public static final String ERROR_KEY = "erreur";
	private EOEditingContext editingContext;
	private EOAdaptorContext adaptorContext;
	private EOAdaptorChannel adaptorChannel;
	private EODatabaseContext databaseContext;
	private EOObjectStoreCoordinator objectStore;
	/**
	 * Created only in initApplication. executeProcedure(String, NSDictionary) accumulates into it.
	 */
	private NSMutableDictionary executedProcResult;
	private EOAdaptor adaptor;
	private EOModel model;

	/** Methodes qui devront etre implementees */
	// retourne le Nom du mainModel utilise par l'appli
	public abstract String mainModelName();

	private CRIParameters parameters;
	private String lastErrorMessage;
	// fenetres affiches dans l'appli
	private Vector appWindows;
	private NSCursor busyCursor;

	CRIWinApplication() {
		super();
		// Becoming its own delegate is what makes NSApplication call applicationDidFinishLaunching
		// and applicationDidBecomeActive here.
		setDelegate(this);	// interception des notification de NSApplication
		appWindows = new Vector();
		// curseur d'attente charge depuis le fichier "BusyMouse.ico" du bundle
		URL busyMouseFile = fileNameToURL("BusyMouse.ico");
		if (busyMouseFile != null) {
			// The cursor hotspot is the image's top-left corner. Without the bundle file, the
			// current cursor is used, so push and pop still work.
			busyCursor = new NSCursor(new NSImage(new NSData(busyMouseFile)), new NSPoint(0, 0));
		}
		else {
			// PB AVEC le fichier
			busyCursor = NSCursor.currentCursor();
		}
		lastErrorMessage = null;
		adaptor = null;
	}

	// indique s'il faut quitter l'application
	private boolean applicationShouldTerminate = false;

	public void initApplication() {
		// charger les parametres de l'application (fichier de config ou table)
		parameters = new CRIParameters(this, configFileName(), configTableName());
		// modifier le TimeZone par defaut de l'application
		String defaultTimeZone = appConfig().valueForKey("GRHUM_TIME_ZONE");
		// The GRHUM_TIME_ZONE parameter wins. "WEST" is used only when it is absent.
		if (defaultTimeZone == null) NSTimeZone.setDefaultTimeZone(new NSTimeZone("WEST", true));
		else NSTimeZone.setDefaultTimeZone(new NSTimeZone(defaultTimeZone, true));

		// authentification : la methode resetAllModels fait le travail
		if (resetAllModels() == false) {
			return;
		}
		// CREATION DES OBJETS UTILES A CRIWinApplication
		// Verifier la configuration des EOModels
		String mainEntity = mainEntityName();
		// mainEntityName is null when the main model is missing or has no entity. In that case
		// none of the database objects below are created, and isConnected stays false.
		if (mainEntity != null) {
			editingContext = new EOEditingContext();
			EOFetchSpecification fs = new EOFetchSpecification(mainEntityName(), null, null);
			objectStore = (EOObjectStoreCoordinator) editingContext.rootObjectStore();
			// The database context is the one serving the main entity's model. Every helper of
			// this class goes through it, its adaptor and its channel.
			databaseContext = (EODatabaseContext) objectStore.objectStoreForFetchSpecification(fs);
			adaptorContext = databaseContext.adaptorContext(); // pour eventuelle transaction
			adaptor = adaptorContext.adaptor();
			// This single channel is shared by executeProcedure, executeSQLQuery and
			// deleteFromEntity.
			adaptorChannel = adaptorContext.createAdaptorChannel();
			executedProcResult = new NSMutableDictionary();
		}
		else {
			lastErrorMessage = "Erreur de la configuration d'acces a la base de donnees (mainEntityName)." + "\n" +
			"Veuillez le signaler au CRI a l'adresse " + contactMail();
			applicationShouldTerminate = true;
		}
	}
	/**
	* retourne le nom de l'utilisateur en testant le ticket donne
	* par le CAS
	* @retour     Sting nom du CAS
	*/
	public static String getCASUserName() {
		// Both defaults must be present. Otherwise null is returned without contacting
		// LRAppDockClient.
		String port, ticket, appDockNetID;
		port = NSUserDefaults.standardUserDefaults().stringForKey("LRAppDockPort");
		ticket = NSUserDefaults.standardUserDefaults().stringForKey("LRAppDockTicket");
		appDockNetID = null;

		if (ticket != null && port != null) {
			appDockNetID = LRAppDockClient.getNetID(null, port, ticket);
		}
		return appDockNetID;
	}

	/** Reset les valeurs de dico0 avec les valeurs de dico1
	 * @param dico0       dictionnaire  mettre a jour
	 * @param dico1       dictionnaire avec les nouvelles cles
	 * @return        nouveau dictionnaire cre a partir des deux precedants
	 */
	private NSDictionary resetDictionary(NSDictionary dico0, NSDictionary dico1) {
		// dico1 is added last, so it wins on duplicate keys. A null argument counts as an empty
		// dictionary.
		NSMutableDictionary result = new NSMutableDictionary();
		if (dico0 != null) {
			result.addEntriesFromDictionary(dico0);
		}
		if (dico1 != null) {
			result.addEntriesFromDictionary(dico1);
		}
		return result;
	}

	/** Resset tous les EOModels de l'appli. S'assure que tous les eomodel auront les memes identifiants
	* et les memes mots de passe.
	* <p>
	* A priori après utilisation de cette methode, il faut de nouveau instancier les objets qui
	* permettent d'acceder à la base.
	* eg editingContext = new EOEditingContext(); ,etc.
	* @return				TRUE si aucune erreur, FALSE sinon
	*/
	public boolean resetAllModels() {
		NSArray modeles = EOModelGroup.defaultGroup().models();
		boolean erreur = false;
		lastErrorMessage = null;
		if (modeles.count() == 0) {
			return true;
		}
		
		// erreur stays false in this loop, so every model is visited. lastErrorMessage keeps only
		// the message of the last model that failed.
		for (int n = 0; n < modeles.count() && erreur == false; n++) {
			try {
				EOModel modele = (EOModel) modeles.objectAtIndex(n);
				NSObject connectDictionary = modele.connectionDictionary();
				NSObject modelUserInfo = modele.userInfo();
				// si le 'userName' est renseigne on considere que le systeme est
				// connu et il n'y a rien a faire
				if (connectDictionary.valueForKey("userName") == null) {
					NSDictionary nouvelleCombinaison = null;
					if (modelUserInfo == null || modelUserInfo.valueForKey("modelId") == null) {
						nouvelleCombinaison = defaultConnectionDictionary();
					}
					else {
						// on prend le connectionDictionary rattache a l'id
						nouvelleCombinaison = connectionDictionaryForID( (String) modelUserInfo.valueForKey("modelId"));
						// si le resultat est vide on prend la combinaison par defaut
						if (nouvelleCombinaison.count() == 0) {
							nouvelleCombinaison = defaultConnectionDictionary();
						}
					}
					if (nouvelleCombinaison.count() == 0) {
						// Impossible de recuperer une config
						lastErrorMessage = "L'authentification de l'application a echouee !" + "\n" +
						"Veuillez patienter quelques instants et relancer l'application." + "\n\n" +
						"Si le probleme persiste, veuillez le signaler a l'adresse : " + contactMail();
					}
					else {
						// The received entries override keys of the same name, and the model's
						// other connection entries are kept.
						modele.setConnectionDictionary(resetDictionary(modele.connectionDictionary(), nouvelleCombinaison));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				lastErrorMessage = "Erreur de la configuration d'acces a la base de donnees :" + "\n" + e.getMessage() + "\n\n" +
				"Si le probleme persiste, veuillez le signaler a l'adresse : " + contactMail();
			}
		}
		// The stored and returned value is true only when no model recorded an error message.
		// initApplication stops before building any database object when it is false.
		applicationShouldTerminate = (lastErrorMessage == null);
		return applicationShouldTerminate;
	}

	public void applicationDidFinishLaunching(NSNotification notif) {
		// Observers are notified before startRunning runs.
		NSNotificationCenter.defaultCenter().postNotification("applicationDidFinishLaunchingNotif", notif);
		startRunning();
	}

	/**
	 * Appelee a la fin du lancement de l'application ; a surcharger
	 */
	public void startRunning() {}

	/**
	 * Retourne le message d'erreur indiquee lors de la phase d'initialisation de l'application
	 */
	public String getLastErrorMessage() {
		return lastErrorMessage;
	}
	/**
	* retourne le pathName d'un fichier dans le bundle de l'appli
	* @param fileName		nom du fichier recherch
	* @retour		le pathName ou NULL si erreur
	*/
	public String pathForFile(String fileName) {
		return NSBundle.mainBundle().pathForResource(fileName, null);
	}

	/**
	 * retourne le Key/Value des credentials (fichier de config appli.plist)
	 *
	 */
	public CRIParameters appConfig() {
		return parameters;
	}

	/**
	 * Nom du fichier de parametres dans resource de l'application ex "AppImputation.plist"
	 */
	public abstract String configFileName();

	/**
	 * facultativement peut donner le nom de la table de param.
	 */
	public String configTableName() {
		return null;
	}

	public NSMutableDictionary connectionDictionaryForID(String modelId) {
		NSMutableDictionary dico = new NSMutableDictionary();
		// With no parameters loaded, an empty dictionary is returned, which resetAllModels treats
		// as an authentication failure.
		if (appConfig() == null) return dico;

		SAUTClient client = new SAUTClient(appConfig().valueForKey("SAUT_URL"));
		String connectionInfo = client.requestDecryptedConnectionInfo(modelId, appConfig().valueForKey("APP_ALIAS"));
		Properties properties = SAUTClient.toProperties(connectionInfo);
		if (properties != null) {
			// The same userName value is written under both spellings, "username" and "userName".
			addKeyFromProperties(properties, "userName", dico, "username");
			addKeyFromProperties(properties, "userName", dico, "userName");
			addKeyFromProperties(properties, "password", dico, "password");
			addKeyFromProperties(properties, "serverId", dico, "serverId");
			addKeyFromProperties(properties, "URL", dico, "URL");
		}
		return dico;
	}

	/**
	* ajoute dans un dictionary une propiété si elle existe
	@param	properties	Properties générer SAUT
	@param	propertyFromProperties	Key à récuperer dans Properties
	@param	dico	dictionary de destination
	@param	keyInDico	key dans le dictionary de destination
	*/		 
	private void addKeyFromProperties(Properties properties,String propertyFromProperties , NSMutableDictionary dico, String keyInDico) {
		// An absent property is skipped. A present value is trimmed of surrounding whitespace
		// before it is stored.
		if (properties.getProperty(propertyFromProperties) != null) {
			dico.takeValueForKey(properties.getProperty(propertyFromProperties).trim(), keyInDico);
		}
	}
		 
		 
	/** S'assure que les données de connection sont valables en
	 * cherchant les constantes decrivant le Dico de Connection de l'EOModele
	 * @return        Dico de connexion standard
	 */
	public NSMutableDictionary defaultConnectionDictionary() {
		// The default credentials are the ones the SAUT service returns for the APP_ID parameter.
		return connectionDictionaryForID(appConfig().valueForKey("APP_ID"));
	}


// Accesseurs des variables d'instances passant par les fonctions de controle de base
	public EODatabaseContext databaseContext() {
		return databaseContext;
	}

	public EOAdaptorChannel adaptorChannel() {
		return adaptorChannel;
	}

	public EOAdaptorContext adaptorContext() {
		return adaptorContext;
	}

	public EOEditingContext editingContext() {
		return editingContext;
	}

	public EOObjectStoreCoordinator objectStore() {
		return objectStore;
	}

	/** ouvre une transaction apres une attente de la fin d'une transaction concurrente */
	public synchronized void beginTransaction() {
		try {
			// Waits at most 10 times for 1 second while another transaction is open. Any exception
			// ends the wait silently.
			for (int i = 0; i < 10 && adaptorContext.hasOpenTransaction() == true; i++) {
				this.wait(1000);
			}
		} catch (Exception ex) {}

		// If a transaction is still open after the wait, none is begun and the method returns
		// without notice.
		if (adaptorContext.hasOpenTransaction() == false) {
			adaptorContext.beginTransaction();
		}
	}

	public void rollbackTransaction() {
		adaptorContext.rollbackTransaction();
	}

	public void commitTransaction() {
		adaptorContext().commitTransaction();
	}


//  METHODES
// Vide une displayGroup et son editingContext
	public void viderTable(EODisplayGroup displayGroup) {
		displayGroup.dataSource().editingContext().revert();
		displayGroup.setObjectArray(null);
	}

	public void fetchTable(EODisplayGroup displayGroup, String tableName, EOQualifier qualifier, NSArray sorts, boolean premier) {
		fetchTable(editingContext, displayGroup, tableName, qualifier, sorts, premier);
	}

	public void fetchTable(EOEditingContext context, EODisplayGroup displayGroup, String tableName, EOQualifier qualifier, NSArray sorts, boolean premier) {
		String message = "";
		String messageErreur1 = "";
		String chaine;
		try {
			// The group is emptied first, so it shows nothing when the fetch throws.
			displayGroup.setObjectArray(new NSArray());

			displayGroup.setSelectsFirstObjectAfterFetch(premier);
			EOFetchSpecification fs = new EOFetchSpecification(tableName, qualifier, sorts);
			// Refetched rows replace cached values of objects already in the context, and
			// duplicate rows are removed.
			fs.setRefreshesRefetchedObjects(true);
			fs.setUsesDistinct(true);
			displayGroup.setObjectArray(context.objectsWithFetchSpecification(fs));
			displayGroup.redisplay();
		}
		catch (NSException exceptionReportee) {
			// on formate les messages afin d'avoir quelques chose de comprehensible
			message = "Echec de recuperation des donnees sur la table <" + tableName + "> ";
			chaine = exceptionReportee.toString();
			trace("la chaine : " + chaine);
			// on garde la partie du message d'erreur qui precede le premier saut de ligne
			int sautLigne = 0;
			for (int j1 = 0; j1 < chaine.length() && sautLigne == 0; j1++) {
				if (chaine.charAt(j1) == ':') {
					chaine = chaine.substring(j1);
					j1 = 0;
				}
				if (chaine.charAt(j1) == '\n') {
					sautLigne++;
					messageErreur1 = chaine.substring(0, j1);
				}
			}

			message = message + messageErreur1;
			NSAlertPanel.runAlert("ERREUR", message, "OK", null, null);
		}
	}

	public NSArray fetchArrayWithNomTable(String nomTable, EOQualifier condition, NSArray sorts) {
		return fetchArrayWithNomTable(editingContext, nomTable, condition, sorts);
	}

	// Retourne un tableau d'objet de type EO
	public NSArray fetchArrayWithNomTable(EOEditingContext edcontxt, String nomTable, EOQualifier condition, NSArray sorts) {
		EOFetchSpecification fs = new EOFetchSpecification(nomTable, condition, sorts);
		fs.setRefreshesRefetchedObjects(true);
		fs.setUsesDistinct(true);
		return edcontxt.objectsWithFetchSpecification(fs);
	}

	// appel d'une procedure stockee
	public boolean executeProcedure(EOEditingContext edcontxt, String procedure, NSDictionary dico) {
		trace("dico procedure " + procedure + dico);
		try {
			EOUtilities.executeStoredProcedureNamed(edcontxt, procedure, dico);
			return true;
		}
		catch (NSException exceptionReportee) {
			// on formate les messages afin d'avoir quelques chose de comprehensible
			NSAlertPanel.runAlert("ERREUR", "Echec de la procedure <" + procedure + "> " + exceptionReportee, "OK", null, null);

			// Keeps only the Oracle error code for the second alert. For example, "...ORA-00001:
			// unique constraint..." gives "ORA-00001".
			int indiceErreur = exceptionReportee.toString().indexOf("ORA-");

			if (indiceErreur != -1) {
				String messageErreur = exceptionReportee.toString().substring(indiceErreur);
				int finMessage = messageErreur.indexOf(':');
				if (finMessage != -1) {
					String messageErreur1 = messageErreur.substring(0, finMessage);
					NSAlertPanel.runAlert("ERREUR", "Message erreur <" + messageErreur1 + "> ", "OK", null, null);
				}
			}
			return false;
		}
	}
	public NSDictionary executeProcedureAvecDicoRetour(EOEditingContext edcontxt, String procedure, NSDictionary dico) {

		NSDictionary dicoRetour = new NSDictionary();
		trace("le dico " + dico);
		try {
			dicoRetour = EOUtilities.executeStoredProcedureNamed(edcontxt, procedure, dico);
			trace("dicoRetour : " + dicoRetour);
			return dicoRetour;
		}
		catch (NSException exceptionReportee) {
			// on formate les messages afin d'avoir quelques chose de comprehensible
			NSAlertPanel.runAlert("ERREUR", "Echec de la procedure <" + procedure + "> " + exceptionReportee, "OK", null, null);
			trace("ERREUR de PROCEDURE");
			trace("1 " + exceptionReportee);
			trace("2 " + exceptionReportee.name());
			trace("3 " + NSException.getStackTrace(exceptionReportee));
			trace("4 <" + exceptionReportee.getMessage() + ">");
			trace("6 " + exceptionReportee.toString());
			trace("7 " + exceptionReportee.userInfo());
			// Same extraction as in executeProcedure. On failure the caller gets null, not the
			// empty dictionary created above.
			int indiceErreur = exceptionReportee.toString().indexOf("ORA-");
			if (indiceErreur != -1) {
				String messageErreur = exceptionReportee.toString().substring(indiceErreur);
				int finMessage = messageErreur.indexOf(':');
				if (finMessage != -1) {
					String messageErreur1 = messageErreur.substring(0, finMessage);
					NSAlertPanel.runAlert("ERREUR", "Message erreur <" + messageErreur1 + "> ", "OK", null, null);
				}
			}
			return null;
		}
	}

	public boolean executeProcedure(String nomProcedure, NSDictionary dicoParametres) {
		// Results of every call are merged into one shared dictionary, so keys from earlier calls
		// remain.
		return executeProcedure(executedProcResult, nomProcedure, dicoParametres);
	}

	public boolean executeProcedure(NSMutableDictionary dicoRetour, String nomProcedure, NSDictionary dicoParametres) {
		// ouvrir le canal s'il est ferme
		if (adaptorChannel.isOpen() == false) {
			adaptorChannel.openChannel();
		}
		EOStoredProcedure procedure = EOModelGroup.defaultGroup().storedProcedureNamed(nomProcedure);
		try {
			adaptorChannel.executeStoredProcedure(procedure, dicoParametres);
			NSDictionary dicoResultats = adaptorChannel.returnValuesForLastStoredProcedureInvocation();
			// Returned values overwrite keys of the same name. An ERROR_KEY entry set by an
			// earlier failure is not removed by a later success.
			dicoRetour.addEntriesFromDictionary(dicoResultats);
			return true;
		} catch (Exception ex) {
			dicoRetour.setObjectForKey(ex.toString(), ERROR_KEY);
			return false;
		}
	}

	public NSDictionary executedProcResult() {
		return executedProcResult;
	}

	public NSDictionary executeSQLQuery(String sql, NSArray attributes) {
		EOSQLExpression expression;
		try {
			// The adaptor is set only by initApplication. If the expression class cannot be
			// instantiated, null is returned.
			expression = (EOSQLExpression) (adaptor.defaultExpressionClass().newInstance());
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		expression.setStatement(sql);
		// ouvrir le canal s'il est ferme
		if (adaptorChannel.isOpen() == false) {
			adaptorChannel.openChannel();
		}
		adaptorChannel.evaluateExpression(expression);
		// fetchRow returns only the first row, as a dictionary keyed by the given attributes'
		// names.
		adaptorChannel.setAttributesToFetch(attributes);
		NSDictionary result = adaptorChannel.fetchRow();
		// The shared channel is closed after every query, even when another method opened it.
		adaptorChannel.closeChannel();
		return result;
	}

	/**
	 * Resolution "a la main" de cle primaire base Oracle
	 */
	public synchronized Number getNewPrimaryKeyForEntity(String entityName) {
		EOEntity entity = EOModelGroup.defaultGroup().entityNamed(entityName);
		if (entity == null) {
			return null;
		}
		// Without an override of getSequenceNameForEntity, this always returns null.
		if (getSequenceNameForEntity(entity) == null) {
			return null;
		}
		// Only the first primary key attribute is used, and its name is the key of the fetched
		// value. For example, a sequence "SEQ_X" gives "SELECT SEQ_X.NEXTVAL FROM dual".
		EOAttribute primaryAttribute = ((EOAttribute) entity.primaryKeyAttributes().objectAtIndex(0));
		NSDictionary dict = executeSQLQuery("SELECT " + getSequenceNameForEntity(entity) + ".NEXTVAL FROM dual", new NSArray(primaryAttribute));
		if (dict == null) {
			return null;
		}
		Number result = (Number) dict.objectForKey(primaryAttribute.name());
		if (result == null) {
			return null;
		}
		return result;
	}
	
	/**
	 *  Effacer des records decrits par un qualifier
	 */
	public int deleteFromEntity(String entityName, EOQualifier qualifier) {
		EOEntity entity = EOModelGroup.defaultGroup().entityNamed(entityName);
		// Returns -1 for an unknown entity, otherwise the number of rows deleted.
		if (entity == null) return -1;
		if (adaptorChannel.isOpen() == false) adaptorChannel.openChannel();
		int result = adaptorChannel.deleteRowsDescribedByQualifier(qualifier, entity);
		adaptorChannel.closeChannel();
		return result;
	}

	/**
	 * Creation d'un nouvel object.
	 */
	public EOEnterpriseObject newObjectInEntity(String entityName) {
		return newObjectInEntity(entityName, editingContext());
	}

	/**
	 * Creation d'un nouvel object dans le editingContext specifie.
	 */
	public EOEnterpriseObject newObjectInEntity(String entityName, EOEditingContext sEc) {
		EOClassDescription entityClassDescription = EOClassDescription.classDescriptionForEntityName(entityName);
		// Returns null for an entity with no class description. Otherwise the new object is
		// inserted into sEc before it is returned.
		if (entityClassDescription == null) return null;
		EOEnterpriseObject result = entityClassDescription.createInstanceWithEditingContext(sEc, null);
		if (result == null) return null;
		sEc.insertObject(result);
		return result;
	}

	/** retourne TRUE si l'adpateur a ete creer ce qui veut dire que l'appli a pu acceder
	* a la BD*/
	public boolean isConnected() {
		// The adaptor is assigned only when initApplication reached the main entity.
		if (adaptor == null) return false;
		return true;
	}

	/** A implementer si vous utilisez les cles primaires d'Oracle */
	public String getSequenceNameForEntity(EOEntity entity) {
		return null;
	}

	/** Nom de l'entite principale du MainModel  */
	public String mainEntityName() {
		// The main entity is the first entity listed in the main model.
		EOModel model = EOModelGroup.defaultGroup().modelNamed(mainModelName());
		if (model == null || model.entities().count() == 0) {
			return null;
		}
		return ((EOEntity) model.entities().objectAtIndex(0)).name();
	}	

	/** delegue de NSApplication :
	 * ramene au premier plan les fenetres modales ouvertes
	 */
	public void applicationDidBecomeActive(NSNotification notif) {
		orderWindows();
	}

	public NSModalSession beginModalSessionForWindow(NSWindow modalWindow) {
		// Modal windows are kept as a stack in order of opening.
		addWindow(modalWindow);
		return super.beginModalSessionForWindow(modalWindow);
	}

	public void endModalSession(NSModalSession modalSession) {
		super.endModalSession(modalSession);
		// Removes the most recent window, which assumes sessions end in the reverse order they
		// began.
		removeWindow();
	}

	private void addWindow(NSWindow w) {
		appWindows.addElement(w);
	}

	private void removeWindow() {
		if (appWindows.size() > 0) {
			appWindows.removeElementAt(appWindows.size() - 1);
		}
	}
	/** remet au premier plan les fenetres enregistrees, dans leur ordre d'ouverture
	 */
	private void orderWindows() {
		if (appWindows.size() > 0) {
			// Fronting in opening order leaves the most recent modal window on top and key.
			for (int i = 0; i < appWindows.size(); i++) {
				((NSWindow) appWindows.elementAt(i)).makeKeyAndOrderFront(this);
			}
		}
	}

	/* Show busy mouse */
	public void setBusyMouse() {
		// Every push must be matched by one setNormalMouse pop.
		busyCursor.push();
	}

	/* Show normal mouse */
	public void setNormalMouse() {
		busyCursor.pop();
	}

	protected void alertMessage(String message) {
		CRIAlertPanel.showAttention("ATTENTION", message, "OK");
	}

	protected int askMessage(String message, String defaultReply, String altReply) {
		return CRIAlertPanel.showQuestion(getApplicationName(), message, defaultReply, altReply);
	}

	protected int askMessage(String message, String defOp, String le, String ri) {
		return CRIAlertPanel.showQuestion(getApplicationName(), message, defOp, le, ri);
	}

	protected void infoMessage(String message) {
		CRIAlertPanel.showInformation(getApplicationName(), message, "OK");
	}

	protected void errorMessage(String message) {
		CRIAlertPanel.showError("PROBLEME", message, "OK");
	}

	// Envoie de mail avec attachement
	public boolean envoyerMail(String toNT, String ccNT, String fromNT, String serveurSMTP,
			String[] cheminAttachements, String messageEncoursAttention, String subject) {
		boolean debug = false;
		int i = 0;
		NSMutableArray tableauAdresseMail = new NSMutableArray();
		NSMutableArray tableauAdresseMailCC = new NSMutableArray();

		Properties props = System.getProperties();
		props.put("mail.smtp.host", serveurSMTP);

		// getDefaultInstance returns the JVM-wide default session. Once it exists, later calls get
		// that same session.
		Session session = Session.getDefaultInstance(props, null);
		session.setDebug(debug);

		try {
			// creation du message mail
			MimeMessage msg = new MimeMessage(session);
			// redacteur
			msg.setFrom(new InternetAddress(fromNT));
			if (toNT != null) {
				// The trailing comma lets the last address be extracted too. For example,
				// "a@x,b@y" gives ["a@x", "b@y"]. Splitting stops at an empty segment, where the
				// comma is at index 0.
				toNT = toNT + ",";
				// destinataire direct
				while (toNT.indexOf(",") > 0) {
					tableauAdresseMail.addObject(toNT.substring(0, toNT.indexOf(",")));
					toNT = toNT.substring(toNT.indexOf(",") + 1);
				}
				// on nomme notre premier messagerie
				InternetAddress[] adresse = {
						new InternetAddress((String) tableauAdresseMail.objectAtIndex(i))
				};
				msg.setRecipients(Message.RecipientType.TO, adresse);
				// s'il y en a plus d'une on les rajoute
				i = i + 1;
				while (i < tableauAdresseMail.count()) {

					msg.addRecipient(Message.RecipientType.TO, new InternetAddress((String) tableauAdresseMail.objectAtIndex(i)));
					i = i + 1;
				}

				if (ccNT != null) {
					ccNT = ccNT + ",";
					// destinataire copie
					while (ccNT.indexOf(",") > 0) {
						tableauAdresseMailCC.addObject(ccNT.substring(0, ccNT.indexOf(",")));
						ccNT = ccNT.substring(ccNT.indexOf(",") + 1);
					}
					// on nomme notre premier destinataire de copie
					i = 0;
					InternetAddress[] adresseCC = {
							new InternetAddress((String) tableauAdresseMailCC.objectAtIndex(i))
					};
					msg.setRecipients(Message.RecipientType.CC, adresseCC);
					// s'il y en a plus d'une on les rajoute
					i = i + 1;
					while (i < tableauAdresseMailCC.count()) {
						msg.addRecipient(Message.RecipientType.CC, new InternetAddress((String) tableauAdresseMailCC.objectAtIndex(i)));
						i = i + 1;
					}
				}
				msg.setSubject(subject);
				MimeBodyPart messageBodyPart = new MimeBodyPart();
				messageBodyPart.setText(messageEncoursAttention);
				Multipart multipart = new MimeMultipart();
				multipart.addBodyPart(messageBodyPart);

				if (cheminAttachements != null) {
					for (int u = 0; u != cheminAttachements.length; u++) {
						MimeBodyPart pieceJointe = new MimeBodyPart();
						FileDataSource source = new FileDataSource(cheminAttachements[u]);
						pieceJointe.setDataHandler(new DataHandler(source));
						// The attachment name is the file's own name, without its directory.
						pieceJointe.setFileName(source.getName());
						multipart.addBodyPart(pieceJointe);
					}
				}
				msg.setContent(multipart);
				// balisage de la date
				msg.setSentDate(new Date());
				// expedition
				Transport.send(msg);
			}
			else {
				// A null toNT sends nothing and returns false.
				return false;
			}
			return true;
		} catch (MessagingException mex) {
			mex.printStackTrace();
			Exception ex = null;
			if ((ex = mex.getNextException()) != null) {
				ex.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * The argument order differs from the seven-argument envoyerMail: (to, from, cc, subject,
	 * text, attachments). The SMTP host comes from GRHUM_HOST_MAIL.
	 */
	public boolean envoyerMail(String toNT, String fromNT, String ccNT, String subject, String messageEncoursAttention, String[] cheminAttachements) {
		boolean ret = false;

		setBusyMouse();
		try {
			try {
				CRIMailMessage message = new CRIMailMessage(parameters.valueForKey("GRHUM_HOST_MAIL"));
				if(cheminAttachements != null && cheminAttachements.length > 0) {
					message.initMessage(fromNT, toNT, subject, messageEncoursAttention, cheminAttachements);
				} else {
					message.initMessage(fromNT, toNT, subject, messageEncoursAttention);
				}
				message.setCC(CRIMailMessage.toArray(ccNT));
				message.send();
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {}
		setNormalMouse();
		return ret;
	}

	public boolean envoyerMail(String toNT, String fromNT, String ccNT, String subject, String messageEncoursAttention) {
		return envoyerMail(toNT, fromNT, ccNT, subject, messageEncoursAttention, null);
	}


	/** retoune la messagerie de la personne responsable de la maintenance de l'appli
	*/
	public String contactMail() {
		// Returns the first address of the comma-separated ADMIN_MAIL parameter, or null when it
		// is empty.
		Vector mel = StringCtrl.toVector(appConfig().valueForKey("ADMIN_MAIL"), ",");
		if (mel.size() > 0)
			return (String) mel.elementAt(0);
		return null;
	}

	// Nom de l application pour l'affichage des messages d'erreurs ou de confirmation ...
	public abstract String getApplicationName();

	//retourne l'URL d'un fichier du bundle a partir de son nom  ex: "util.tiff"
	public URL fileNameToURL(String fileName) {
		String pathName = NSBundle.mainBundle().pathForResource(fileName, null);
		if (pathName == null)
			return null;
		File file = new File(pathName);
		String URLString = "file:///" + file.getAbsolutePath().replace(File.separatorChar, '/');
		try {
			return new URL(URLString);
		} catch (MalformedURLException mfe) {
			mfe.printStackTrace();
			return null;
		}
	}

	/**fichier temporaire*/
	public String tempFile(String extension) {
		String fichier="";
		fichier="file:///";
		fichier+=System.getProperty("java.io.tmpdir")+"/dtdoc";
		// Second and minute are appended unpadded, from two separate dates. For example, second 5
		// and minute 42 give "dtdoc542", so names can repeat.
		fichier+=new NSGregorianDate().secondOfMinute()+""+new NSGregorianDate().minuteOfHour();
		// A missing dot is added, so "pdf" and ".pdf" both give ".pdf".
		if(extension.startsWith(".")==false)fichier+=".";
		fichier+=extension;
		return fichier;
	}

	/** utiliser pour enregistrer temporairement le fichier PDF puis l'ouvrir
	*/
	public boolean printPDFReport(String nomRapport, NSArray dico, NSDictionary dicoParams) {
		try {
			NSData monReport = ReportMill.PDFReportWithTemplateNameOrPath(nomRapport, dico, dicoParams);
			URL monFichier = new URL(tempFile(".pdf"));
			// The report is written atomically to the temporary file, then opened with the default
			// application.
			monReport.writeToURL(monFichier, true);
			NSWorkspace.sharedWorkspace().openFile(monFichier.getPath());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public String hostname() {
		String nom = "";
		try {
			nom = InetAddress. getLocalHost().getHostName();
		} catch (Exception e) {
			nom = "";
		}
		return nom;
	}
	
	public void trace(String s){
		System.out.println(s);
	}
}
