import com.apple.yellow.application.NSApplication;
import com.apple.yellow.application.NSBox;
import com.apple.yellow.application.NSButton;
import com.apple.yellow.application.NSCell;
import com.apple.yellow.application.NSControl;
import com.apple.yellow.application.NSImage;
import com.apple.yellow.application.NSImageView;
import com.apple.yellow.application.NSPanel;
import com.apple.yellow.application.NSScrollView;
import com.apple.yellow.application.NSText;
import com.apple.yellow.application.NSTextView;
import com.apple.yellow.foundation.NSBundle;
import com.apple.yellow.foundation.NSNotification;
import com.apple.yellow.foundation.NSRect;
import com.apple.yellow.foundation.NSSize;

import java.io.File;
import java.net.URL;

/**
 * Classe de gestion d'un panel d'information. Le panel affiche un message sur
 * plusieurs lignes éventuellement avec une icône. En fonction de l'icône
 * l'utilisateur peut avoir une, deux ou trois réponses possibles.
 */
public class CRIAlertPanel {

	private static final float BORDER_SIZE = 12;
	private static final float BUTTON_MIN_WIDTH = 60;

	public static final int BUTTON1 = 1;
	public static final int BUTTON2 = 2;
	public static final int BUTTON3 = 3;

	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 2;

	public static final int ICON_ERROR = 0;
	public static final int ICON_INFO = 1;
	public static final int ICON_QUESTION = 2;
	public static final int ICON_ATTENTION = 3;

	public static final int BUTTON_CENTER_TEXT = 0;
	public static final int BUTTON_CENTER_WINDOW = 1;

	protected NSTextView textView;

	protected NSScrollView scrollView;

	protected NSPanel toPanel;

	protected NSButton button1;

	protected NSButton button2;

	protected NSButton button3;

	protected NSBox buttonArea;

	protected NSImageView icon;

	private NSImage errorImage;

	private NSImage infoImage;

	private NSImage questionImage;

	private NSImage alertImage;

	private int buttonAlignement;

	private int exitState;

	private CRIAlertPanel() {
		super();
	}

	/**
	 * Appelé par le chargeur de nib une fois que le panel est chargé. Le buttonAlignement est défini à BUTTON_CENTER_WINDOW
	 */
	public void initObjet() {
		scrollView.setHasHorizontalScroller(false);
		scrollView.setHasVerticalScroller(false);
		textView.setEditable(false);
		textView.setAlignment(NSText.LeftTextAlignment);
		textView.setVerticallyResizable(true);
		textView.setHorizontallyResizable(true);
		// Images must be loaded before setIconType, which only assigns the stored images.
		prepareImages();
		setIconType(ICON_INFO);
		buttonAlignement = BUTTON_CENTER_WINDOW;
	}

	private NSImage getIcon(final String iconName) {
		URL url = null;
		try {
			File file = new File(NSBundle.mainBundle().pathForResource(iconName, null));
			// This turns the bundle resource path into a file URL, with platform separators
			// replaced by '/'.
			String str = "file:///" + file.getAbsolutePath().replace(File.separatorChar, '/');
			url = new URL(str);
		} catch (Exception e) {
			System.out.println("Problèmes de lecture de l'image " + iconName);
		}
		return new NSImage(url);
	}

	private void prepareImages() {
		errorImage = getIcon("alert-error-t.gif");
		infoImage = getIcon("alert-message-t.gif");
		questionImage = getIcon("alert-question-t.gif");
		alertImage = getIcon("alert-exclam-t.gif");
	}

	/**
	 * Adapte tous les composants en fonction du contenu du texte et du nombre de boutons
	 */
	private void resizeComponents() {
		// On se met à une dimension proche de la dimension optimale
		toPanel.setContentSize(new NSSize(800, 600));
		// The panel and scroll view are first made large so that sizeToFit can grow the text view
		// up to its 800 x 600 maximum. Its fitted size then becomes the minimum, so later layout
		// cannot shrink it.
		scrollView.setFrameSize(new NSSize(700, 500));
		textView.setMaxSize(new NSSize(800, 600));
		textView.setMinSize(new NSSize(1, 1));
		textView.sizeToFit();
		NSSize nstextviewsize = textView.frame().size();
		textView.setMinSize(nstextviewsize);
		NSSize nsscrollviewsize = NSScrollView.frameSizeForContentSize(nstextviewsize, false, false, scrollView.borderType());
		float hauteurTexte;
		// When the text is shorter than the icon, the text block height is stretched so that the
		// text sits vertically centred beside the icon. For example, an icon 48 high and text 20
		// high give 48 - (48 - 20) / 2 = 34.
		if (nsscrollviewsize.height() < icon.frame().height())
			hauteurTexte = icon.frame().height() - (icon.frame().height() - nsscrollviewsize.height()) / 2;
		else
			hauteurTexte = nsscrollviewsize.height();
		scrollView.setFrameSize(nsscrollviewsize);
		float largeurBtns = BORDER_SIZE + button1.frame().width() + BORDER_SIZE;
		if (!button2.isTransparent())
			largeurBtns = largeurBtns + button2.frame().width() + BORDER_SIZE;
		if (!button3.isTransparent())
			largeurBtns = largeurBtns + button3.frame().width() + BORDER_SIZE;
		NSSize nsbuttonareasize = new NSSize(nsscrollviewsize.width(), buttonArea.frame().height());
		buttonArea.setFrameSize(nsbuttonareasize);
		float largeurMax = largeurBtns < scrollView.frame().width() ? scrollView.frame().width() : largeurBtns;
		// Width is border, icon, border, the wider of the text and the button row, then border.
		// For example, a 48 icon, 300 of text and two 60 buttons (row 12+60+12+60+12 = 156) give
		// 12+48+12+300+12 = 384.
		float largeurPanel = BORDER_SIZE + icon.frame().width() + BORDER_SIZE + largeurMax + BORDER_SIZE;
		// Height stacks border, text, two borders, button area and border. The button area sits at
		// the bottom because the origin is bottom-left.
		float hauteurPanel = BORDER_SIZE + hauteurTexte + BORDER_SIZE + BORDER_SIZE + buttonArea.frame().height() + BORDER_SIZE;
		toPanel.setContentSize(new NSSize(largeurPanel, hauteurPanel));
		// On replace les composants aux bonnes tailles
		NSRect rect = new NSRect(BORDER_SIZE, hauteurPanel - BORDER_SIZE - icon.frame().height(), icon.frame().width(), icon.frame().height());
		// The icon is pinned to the top-left corner. Its y is the panel height minus the top
		// border and the icon height.
		icon.setFrame(rect);
		rect = new NSRect(icon.frame().x() + icon.frame().width() + BORDER_SIZE, BORDER_SIZE + BORDER_SIZE + buttonArea.frame().height() + BORDER_SIZE, largeurMax,
				scrollView.frame().height());
		scrollView.setFrame(rect);
		if (buttonAlignement == BUTTON_CENTER_TEXT) {
			rect = new NSRect(icon.frame().x() + icon.frame().width() + BORDER_SIZE, BORDER_SIZE, largeurMax, buttonArea.frame().height());
		} else {
			rect = new NSRect(BORDER_SIZE, BORDER_SIZE, largeurMax + icon.frame().width() + BORDER_SIZE, buttonArea.frame().height());
		}
		buttonArea.setFrame(rect);
		if (buttonAlignement == BUTTON_CENTER_TEXT) {
			// Here the row is centred on the text column width only.
			rect = new NSRect((largeurMax - largeurBtns) / 2 + BORDER_SIZE, button1.frame().y(), button1.frame().width(), button1.frame().height());
		} else {
			// The button row width already counts both outer borders, so adding one border to half
			// the free space places the first button. The row is centred on the whole button area,
			// which spans icon and text.
			rect = new NSRect(((buttonArea.frame().width() - largeurBtns) / 2) + BORDER_SIZE, button1.frame().y(), button1.frame().width(),
					button1.frame().height());
		}
		button1.setFrame(rect);
		if (!button2.isTransparent()) {
			rect = new NSRect(button1.frame().x() + button1.frame().width() + BORDER_SIZE, button2.frame().y(), button2.frame().width(), button2.frame().height());
			button2.setFrame(rect);
		}
		if (!button3.isTransparent()) {
			// Button 3 is placed after button 2's current frame. A hidden button has a zero size.
			rect = new NSRect(button2.frame().x() + button2.frame().width() + BORDER_SIZE, button3.frame().y(), button3.frame().width(), button3.frame().height());
			button3.setFrame(rect);
		}
	}

	private void resizeButtonToFitTitle(NSButton button) {
		NSSize buttonSize = getSizeForTextString(button, button.title());
		// The padding is 10 in height and 16 in width, with a floor of 60. For example, a title 30
		// wide gives 46, which is raised to 60.
		float buttonHeight = buttonSize.height() + 10;
		float buttonWidth = buttonSize.width() + 16;
		buttonWidth = buttonWidth < BUTTON_MIN_WIDTH ? BUTTON_MIN_WIDTH : buttonWidth;
		button.setFrameSize(new NSSize(buttonWidth, buttonHeight));
	}

	private NSSize getSizeForTextString(NSControl control, String text) {
		NSCell cell = new NSCell();
		cell.setFont(control.font());
		// Wrapping is off, so the measured size is that of a single line.
		cell.setWraps(false);
		cell.setStringValue(text);
		return cell.cellSize();
	}

	private void resetButton(NSButton button, final String title) {
		// A null or empty title hides the button. It gets a zero size, is disabled and is made
		// transparent, and layout treats transparency as "not shown".
		boolean isHidden = (title == null || title.length() == 0);
		if (!isHidden) {
			button.setTitle(title);
			resizeButtonToFitTitle(button);
		}
		else {
			button.setTitle("");
			button.setFrameSize(new NSSize(0, 0));
		}
		button.setEnabled(!isHidden);
		button.setTransparent(isHidden);
		button.display();
	}

	/**
	 * Permet de changer le mode d'alignement du texte
	 * @param theMode Peut prendre les valeurs NSText.LeftTextAlignment, NSText.CenterTextAlignment, NSText.RightTextAlignment ou NSText.JustifiedTextAlignment
	 */
	public void setTextAlignement(int theMode) {
		textView.setAlignment(theMode);
	}

	/**
	 * Détermine l'icône à afficher.
	 */
	public void setIconType(int theIcon) {
		switch (theIcon) {
			case ICON_ERROR:
				icon.setImage(errorImage);
				break;
			case ICON_INFO:
				icon.setImage(infoImage);
				break;
			case ICON_QUESTION:
				icon.setImage(questionImage);
				break;
			case ICON_ATTENTION:
				icon.setImage(alertImage);
				break;
			default:
				// An unknown icon type shows no image.
				icon.setImage(null);
		}
	}

	/**
	 * Permet d'affecter une image à un type d'icône. Ce type d'icône sera ensuite disponible via le paramètre theIcon ultérieurement.
	 */
	public void setImageForIconType(NSImage theImage, int iconType) {
		// An unknown type is ignored. A new image appears at the next setIconType call, which
		// openPanel always makes.
		switch (iconType) {
			case ICON_ERROR:
				errorImage = theImage;
				break;
			case ICON_INFO:
				infoImage = theImage;
				break;
			case ICON_QUESTION:
				questionImage = theImage;
				break;
			case ICON_ATTENTION:
				alertImage = theImage;
				break;
		}
	}

	/**
	 * Détermine le type d'alignement désiré. Peut prendre BUTTON_CENTER_TEXT ou BUTTON_CENTER_WINDOW
	 */
	public void setButtonAlignement(int theButtonAlignement) {
		buttonAlignement = theButtonAlignement;
	}

	/**
	 * Ouvre le panel avec les paramètres souhaités.
	 */
	public int openPanel(int theIcon, final String title, final String message, final String btn1Title, final String btn2Title,
			final String btn3Title) {
		toPanel.setTitle(title);
		textView.setString(message);
		setIconType(theIcon);
		resetButton(button1, btn1Title);
		resetButton(button2, btn2Title);
		resetButton(button3, btn3Title);
		// Layout must follow resetButton, since it reads the buttons' transparency and fitted
		// sizes.
		resizeComponents();
		// The default result is the highest visible button. It is returned when the panel is
		// closed without a button click, because buttonClicked then never runs.
		if (!button3.isTransparent())
			exitState = BUTTON3;
		else if (!button2.isTransparent())
			exitState = BUTTON2;
		else
			exitState = BUTTON1;
		toPanel.setInitialFirstResponder(button1);
		// This blocks until windowWillClose calls stopModal, so exitState is read only after the
		// panel has closed.
		openModalPanel(toPanel);
		return exitState;
	}

	/* ***********************************************************************************************
	 * ************************* Méthodes publiques minimum pour utilisation*****************************
	 * *************************************************************************************************
	 */

	/**
	 * Permet d'obtenir un nouveau panel modal chargé depuis le nib.
	 */
	public static CRIAlertPanel getNewPanel() {
		CRIAlertPanel panel = new CRIAlertPanel();
		NSApplication.loadNibNamed("CRIAlertPanel", panel);
		// initObjet is called here, after the nib has connected the outlets it uses.
		panel.initObjet();
		return panel;
	}

	/**
	 * Affiche un message avec les paramètres définis aux arguments de la méthode. L'alignement des boutons est par défaut au centre de la fenêtre.
	 */
	public static int showMessage(int theIcon, final String title, final String message, final String btn1Title, final String btn2Title,
			final String btn3Title) {
		CRIAlertPanel panel = getNewPanel();
		// On s'assure que les boutons sont alignés au centre de la fenêtre
		panel.setButtonAlignement(BUTTON_CENTER_WINDOW);
		return panel.openPanel(theIcon, title, message, btn1Title, btn2Title, btn3Title);
	}

	/**
	 * Affiche un panel avec une icône d'information et un seul bouton.
	 */
	public static int showInformation(final String title, final String message, final String okBtnTitle) {
		return showMessage(ICON_INFO, title, message, okBtnTitle, null, null);
	}

	/**
	 * Affiche un panel avec une icône destinée à poser une question. Deux réponses possibles.
	 */
	public static int showQuestion(final String title, final String message, final String firstBtnTitle, final String secondBtnTitle) {
		return showMessage(ICON_QUESTION, title, message, firstBtnTitle, secondBtnTitle, null);
	}

	/**
	 * Affiche un panel avec une icône destinée à poser une question. Trois réponses possibles.
	 */
	public static int showQuestion(final String title, final String message, final String firstBtnTitle, final String secondBtnTitle, final String thirdBtnTitle) {
		return showMessage(ICON_QUESTION, title, message, firstBtnTitle, secondBtnTitle, thirdBtnTitle);
	}

	/**
	 * Affiche un panel avec une icône indiquant une erreur. Une seule réponse possible.
	 */
	public static int showError(final String title, final String message, final String okBtnTitle) {
		return showMessage(ICON_ERROR, title, message, okBtnTitle, null, null);
	}

	/**
	 * Affiche un panel avec une icône d'attention. Une seule réponse possible.
	 */
	public static int showAttention(final String title, final String message, final String okBtnTitle) {
		return showMessage(ICON_ATTENTION, title, message, okBtnTitle, null, null);
	}

	/**
	 * Doit être appelée par les objets NSButton : mémorise le bouton cliqué et ferme le panel.
	 */
	public void buttonClicked(Object sender) {
		if (sender == button1)
			exitState = BUTTON1;
		else if (sender == button2)
			exitState = BUTTON2;
		else if (sender == button3)
			exitState = BUTTON3;
		// Closing triggers windowWillClose, which stops the modal loop. A sender other than the
		// three buttons keeps the default exitState but still closes the panel.
		closeModalPanel(toPanel);
	}

	public int exitState() {
		return exitState;
	}

	public void windowWillClose(NSNotification aNotif) {
		NSApplication.sharedApplication().stopModal();
	}

	public void openModalPanel(NSPanel panel) {
		// The panel is released once closed. The static helpers build a new panel for every
		// message.
		panel.setReleasedWhenClosed(true);
		// The delegate must be this object, so that windowWillClose ends the modal loop started
		// below.
		panel.setDelegate(this);
		panel.center();
		NSApplication.sharedApplication().runModalForWindow(panel);
	}

	public void closeModalPanel(NSPanel panel) {
		panel.close();
	}
}
