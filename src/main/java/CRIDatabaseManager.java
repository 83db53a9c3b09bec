import com.apple.yellow.eocontrol.EOEditingContext;
import com.apple.yellow.eocontrol.EOEnterpriseObject;
import com.apple.yellow.eocontrol.EOQualifier;
import com.apple.yellow.eointerface.EODisplayGroup;
import com.apple.yellow.foundation.NSArray;
import com.apple.yellow.foundation.NSDictionary;

/**
 * This is the database access contract for modules. beginTransaction is paired with a later
 * commitTransaction or rollbackTransaction. executedProcResult gives the result that follows
 * executeProcedure, so it should be read before another procedure runs. deleteFromEntity reports
 * how many records were removed.
 */
public interface CRIDatabaseManager {

	/**
	 * @return L'EOEditingContext à utiliser.
	 */
	public EOEditingContext editingContext();

	/**
	 * Commence une transaction.
	 */
	public void beginTransaction();

	/**
	 * Revient au début d'une transaction.
	 * 
	 * @see beginTransaction()
	 */
	public void rollbackTransaction();

	/**
	 * Termine une transaction engagée avec beginTransaction.
	 * 
	 * @see beginTransaction()
	 */
	public void commitTransaction();

	/**
	 * Permet de vider la table reliée au display group.
	 */
	public void viderTable(EODisplayGroup displayGroup);

	/**
	 * Remplit un display groupe avec les données d'une table.
	 * 
	 * @param displayGroup
	 *          Display groupe à remplir.
	 * @param nomTable
	 *          Remplit le displaygroup avec les données de la table.
	 * @param qualifier
	 *          Permet de filtrer les données de la table.
	 * @param sortOrderings
	 *          Permet de trier les enregistrements obtenus.
	 */
	public void fetchTable(EODisplayGroup displayGroup, String nomTable, EOQualifier qualifier, NSArray sortOrderings, boolean refreshObjects);

	/**
	 * Similaire à une méthode fetch(...) d'un EODisplayGroup mais fonctionne indépendemment d'un EODisplayGroup.
	 * 
	 * @param nomTable
	 *          Nom de la table à utiliser.
	 * @param qualifier
	 *          Permet de filtrer les données obtenues.
	 * @param sortOrderings
	 *          Permet de trier les données.
	 * @return Un tableau d'enregistrements correspondant au filtre spécifié.
	 */
	public NSArray fetchArrayWithNomTable(String nomTable, EOQualifier qualifier, NSArray sortOrderings);

	/**
	 * Exécute une procédure stockée.
	 * 
	 * @param nomProcedure
	 *          Nom de la procédure stockée à exécuter.
	 * @param bindings
	 *          Arguments de la procédure stockée.
	 */
	public boolean executeProcedure(String nomProcedure, NSDictionary bindings);

	/**
	 * Permet d'obtenir les résultats suite à l'exécution d'une procédure stockée.
	 * 
	 * @return Résultat de la procédure stockée.
	 * @see executeProcedure()
	 */
	public NSDictionary executedProcResult();

	/**
	 * Exécute une requete SQL.
	 * @param sqlString
	 *          Requete à exécuter.
	 * @param displayGroups
	 *          Les display groupes à mettre à jour après exécution du SQL.
	 * @return Un dictionnaire décrivant le résultat de l'exécution.
	 */
	public NSDictionary executeSQLQuery(String sqlString, NSArray displayGroups);

	/**
	 * Permet de supprimer des données de la base suivant les paramètres.
	 * @param entityName
	 *            Table sur laquelle la suppression doit s'appliquer.
	 * @param pQualifier
	 *            Critère de sélection des enregistrements à supprimer.
	 * @return Le nombre d'enregistrement supprimé.
	 */
	public int deleteFromEntity(String entityName, EOQualifier pQualifier);

	/**
	 * Insère un nouvel enregistrement dans l'entity spécifié et retourne l'enregistrement.
	 */
	public EOEnterpriseObject newObjectInEntity(String entityName);

	/**
	 * This lets callers check for a connection before fetching, executing a procedure or running
	 * SQL through this contract.
	 */
	public boolean isConnected();
}
