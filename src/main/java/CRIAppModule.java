import com.apple.yellow.application.NSApplication;
import com.apple.yellow.foundation.NSMutableArray;

/**
 * Super classe des modules de l'application. Les modules héritant de cette classe peuvent posséder plusieurs instances.
 */

public abstract class CRIAppModule extends CRIModalPanelHandler {
	/**
	 * Toutes les instances obtenues par getInstance(CRIAppModule).
	 */
	private static NSMutableArray instances;
	
	/**
	 * Doit contenir la véritable instance de la sous classe concernée.
	 */
	protected CRIAppModule theInstance = this;

	/**
	 * Indique si le module est prêt à l'utilisation ou non, une fois l'ouverture du panel désirée.
	 */
	protected boolean ready = false;

	public abstract String getNibName();

	private static CRIAppModule findInstance(CRIAppModule instance) {

		if (instances == null) {
			instances = new NSMutableArray();
		}
		for (int i = 0; i < instances.count(); i++) {
			// Matching is by exact class name, so only one instance per concrete class is kept.
			// The first one passed in is stored, and later ones of the same class are dropped in
			// favour of it.
			if (instance.getClass().getName().equals((instances.objectAtIndex(i).getClass().getName()))) {
				return (CRIAppModule) (instances.objectAtIndex(i));
			}
		}
		if (instance != null) {
		    instances.addObject(instance);
		}
		return instance;
	}

	/**
	 * Charge une instance de la classe concernée. Plusieurs instances de classes différentes peuvent être chargées, une seule instance de chaque classe.
	 */
	public static CRIAppModule getInstance(CRIAppModule instance) {
		CRIAppModule foundInstance = findInstance(instance);
		// The nib is loaded only once per cached instance. If loading fails, null is returned
		// while the instance stays cached and not ready, so the next call tries again.
		if (foundInstance.isReady()) {
			return foundInstance;
		}
		if (NSApplication.loadNibNamed(instance.getNibName(), foundInstance)) {
			foundInstance.initObjet();
			foundInstance.ready = true;
			return foundInstance;
		}
		return null;
	}

	/**
	 * Charge le nib dans l'instance passée en paramètre, sans rechercher une instance déjà chargée comme le fait getInstance(CRIAppModule).
	 */
	public static CRIAppModule getUniqueInstance(CRIAppModule instance) {
		// This instance is neither looked up nor added to the shared list, so every call loads the
		// nib again.
		if (NSApplication.loadNibNamed(instance.getNibName(), instance)) {
			instance.initObjet();
			instance.ready = true;
			return instance;
		}
		return null;
	}

	/**
	 * @return Vrai si le module est prêt à utiliser, c'est à dire s'il a été initialisé.
	 */
	public boolean isReady() {
		return ready;
	}

	/**
	 * Appelée après le chargement du nib. Les classes héritées la redéfinissent pour initialiser leurs composants.
	 */
	public void initObjet() {

	}
}
