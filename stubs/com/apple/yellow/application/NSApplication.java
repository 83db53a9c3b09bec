// Stand-in for Yellow Box AppKit's NSApplication: a console host, and the loader of the text nib files.
package com.apple.yellow.application;

import com.apple.yellow.eointerface.EODisplayGroup;
import com.apple.yellow.foundation.NSArray;
import com.apple.yellow.foundation.NSBundle;
import com.apple.yellow.foundation.NSException;
import com.apple.yellow.foundation.NSNotification;
import com.apple.yellow.foundation.NSObject;
import com.apple.yellow.foundation.NSSelector;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads one event a line from standard input and prints the window in front as text. */
public class NSApplication extends NSResponder {

    public static final int RunStoppedResponse = -1000;
    public static final int RunAbortedResponse = -1001;
    public static final int RunContinuesResponse = -1002;

    /** name = Class ["title"] [in container] [-> [target.]action] [keys k1,k2] [switch] [disabled] */
    private static final Pattern NIB_LINE = Pattern.compile(
        "(\\w+)\\s*=\\s*(\\w+)(?:\\s+\"([^\"]*)\")?(?:\\s+in\\s+(\\w+))?(?:\\s+->\\s+(?:(\\w+)\\.)?(\\w+))?(?:\\s+keys\\s+(\\S+))?(\\s+switch)?(\\s+disabled)?");
    private static final String[] PACKAGES = { "com.apple.yellow.application.", "com.apple.yellow.eointerface.", "com.apple.yellow.eocontrol.", "" };

    private static NSApplication sharedApplication;
    private static InputStream input;
    private static BufferedReader reader;

    private Object delegate;
    private final ArrayList<NSModalSession> sessions = new ArrayList<NSModalSession>();
    private int stopResponse;

    public NSApplication() {
        sharedApplication = this;
    }

    public static NSApplication sharedApplication() {
        if (sharedApplication == null) new NSApplication();
        return sharedApplication;
    }

    public void setDelegate(Object delegate) {
        this.delegate = delegate;
    }

    /** The modal window, else the window in front. */
    public NSWindow keyWindow() {
        if (!sessions.isEmpty()) return sessions.get(sessions.size() - 1).window;
        return NSWindow.onScreen.isEmpty() ? null : NSWindow.onScreen.get(NSWindow.onScreen.size() - 1);
    }

    /** Tells the delegate the application started, then takes events until the end of the input. */
    public void run() {
        // No notification is posted to the notification center, unlike AppKit; only the delegate
        // hears of the launch, through these two methods when it has them.
        NSNotification notification = new NSNotification("NSApplicationDidFinishLaunchingNotification", this, null);
        for (String method : new String[] { "applicationDidFinishLaunching", "applicationDidBecomeActive" }) {
            NSSelector selector = new NSSelector(method, new Class[] { NSNotification.class });
            if (delegate != null && selector.implementedByObject(delegate)) selector.invoke(delegate, notification);
        }
        print(keyWindow());
        while (nextEvent(null)) ;
        terminate(this);
    }

    public void terminate(Object sender) {
        // Exits at once, unlike AppKit, which first asks the delegate whether to terminate and
        // posts a will-terminate notification.
        System.exit(0);
    }

    public int runModalForWindow(NSWindow window) {
        NSModalSession session = beginModalSessionForWindow(window);
        int response;
        do response = runModalSession(session); while (response == RunContinuesResponse);
        endModalSession(session);
        return response;
    }

    public NSModalSession beginModalSessionForWindow(NSWindow window) {
        window.makeKeyAndOrderFront(this);
        NSModalSession session = new NSModalSession(window);
        sessions.add(session);
        print(window);
        return session;
    }

    /** Takes one event for the session's window. */
    public int runModalSession(NSModalSession session) {
        // Each call waits for one line of input; when the input ends it answers
        // RunAbortedResponse, which AppKit gives only after abortModal.
        if (!nextEvent(session.window)) return RunAbortedResponse;
        int response = stopResponse == 0 ? RunContinuesResponse : stopResponse;
        stopResponse = 0;
        return response;
    }

    public void endModalSession(NSModalSession session) {
        sessions.remove(session);
    }

    public void stopModal() {
        if (!sessions.isEmpty()) stopResponse = RunStoppedResponse;
    }

    private static String readLine() {
        try {
            if (input != System.in) {
                input = System.in;
                reader = new BufferedReader(new InputStreamReader(input));
            }
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads one event, "name [text]" or "close window", for the enabled objects of scope (null: of
     * the windows on screen), acts on it and prints the window in front. False at the end of the input.
     */
    private boolean nextEvent(NSWindow scope) {
        String line = readLine();
        if (line == null) return false;
        String[] event = line.trim().split(" ", 2);
        String text = event.length > 1 ? event[1] : "";
        ArrayList<NSWindow> windows = new ArrayList<NSWindow>(scope == null ? NSWindow.onScreen : List.of(scope));
        Collections.reverse(windows);
        try {
            Object found = null;
            for (NSWindow window : windows) {
                if (event[0].equals("close") && text.equals(window.name)) found = window;
                else found = find(window, event[0]);
                if (found == null) continue;
                if (scope == null) window.makeKeyAndOrderFront(this);
                break;
            }
            // A name not found in scope, such as a control of a window behind a modal panel, or a
            // disabled control, is refused without acting.
            if (found == null || found instanceof NSControl && !((NSControl) found).enabled) System.out.println("refused: " + line);
            else if (found instanceof NSWindow) ((NSWindow) found).close();
            else if (found instanceof EODisplayGroup)
                ((EODisplayGroup) found).setSelectionIndexes(text.isEmpty() ? new NSArray() : new NSArray(Integer.valueOf(text.trim())));
            else ((NSResponder) found).takeEvent(text);
        } catch (RuntimeException e) {
            System.out.println("error: " + e);
        }
        print(keyWindow());
        return true;
    }

    private static Object find(NSResponder container, String name) {
        for (Map.Entry<String, Object> entry : container.contents.entrySet()) {
            if (entry.getKey().equals(name)) return entry.getValue();
            Object found = entry.getValue() instanceof NSResponder ? find((NSResponder) entry.getValue(), name) : null;
            if (found != null) return found;
        }
        return null;
    }

    private static void print(NSWindow window) {
        if (window == null) return;
        StringBuilder text = new StringBuilder("--- ").append(window.title()).append(" ---\n");
        describe(window, text);
        System.out.print(text);
    }

    /** "name: value" for each object held, in nib order; a display group's rows by its keys. */
    private static void describe(NSResponder container, StringBuilder text) {
        for (Map.Entry<String, Object> entry : container.contents.entrySet()) {
            Object object = entry.getValue();
            if (object instanceof EODisplayGroup) {
                EODisplayGroup group = (EODisplayGroup) object;
                text.append(entry.getKey()).append(": selected ").append(group.selectionIndexes()).append('\n');
                for (int row = 0; row < group.displayedObjects().count(); row++) {
                    text.append("  ").append(row).append(':');
                    for (int key = 0; key < group.localKeys().count(); key++)
                        text.append(' ').append(((NSObject) group.displayedObjects().objectAtIndex(row)).valueForKey((String) group.localKeys().objectAtIndex(key)));
                    text.append('\n');
                }
            } else if (object instanceof NSResponder) {
                String value = ((NSResponder) object).consoleValue();
                if (value != null) text.append(entry.getKey()).append(": ").append(value)
                    .append(object instanceof NSControl && !((NSControl) object).enabled ? " disabled\n" : "\n");
                describe((NSResponder) object, text);
            }
        }
    }

    /**
     * Reads Resources/name(.nib), makes its objects (a window is put on screen, a panel when it is
     * run), sets the owner's fields of the same names, connects the actions, then sends
     * awakeFromNib. False when there is no such nib.
     */
    public static boolean loadNibNamed(String nibName, Object owner) {
        // Nibs here are text files, one object a line in the form NIB_LINE gives, where AppKit
        // reads archived interface files.
        File file = new File(NSBundle.mainBundle().bundlePath(), "Resources/" + (nibName.endsWith(".nib") ? nibName : nibName + ".nib"));
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath());
        } catch (IOException e) {
            return false;
        }
        LinkedHashMap<String, Object> objects = new LinkedHashMap<String, Object>();
        ArrayList<Matcher> made = new ArrayList<Matcher>();
        for (String line : lines) {
            line = line.replaceAll("#.*", "").trim();
            if (line.isEmpty()) continue;
            Matcher nibLine = NIB_LINE.matcher(line);
            if (!nibLine.matches()) throw new NSException("NSNibLoadingException", file + ": " + line, null);
            Object object = instantiate(nibLine.group(2));
            objects.put(nibLine.group(1), object);
            made.add(nibLine);
            if (object instanceof NSResponder) ((NSResponder) object).name = nibLine.group(1);
            if (object.getClass() == NSWindow.class) ((NSWindow) object).makeKeyAndOrderFront(null);
            String title = nibLine.group(3);
            if (title == null) ;
            else if (object instanceof NSWindow) ((NSWindow) object).setTitle(title);
            else if (object instanceof NSPopUpButton) ((NSPopUpButton) object).addItem(title);
            else if (object instanceof NSButton) ((NSButton) object).setTitle(title);
            else ((NSControl) object).setStringValue(title);
            if (nibLine.group(7) != null) ((EODisplayGroup) object).setLocalKeys(new NSArray(nibLine.group(7).split(",")));
            if (nibLine.group(8) != null) ((NSButton) object).isSwitch = true;
            if (nibLine.group(9) != null) ((NSControl) object).enabled = false;
        }
        // A second pass, once every object exists, lets a line name a container or target declared
        // further down.
        for (Matcher nibLine : made) {
            Object object = objects.get(nibLine.group(1));
            if (nibLine.group(4) != null) ((NSResponder) objects.get(nibLine.group(4))).contents.put(nibLine.group(1), object);
            if (nibLine.group(6) != null) {
                String target = nibLine.group(5);
                ((NSControl) object).target = target == null ? owner : target.equals("NSApp") ? sharedApplication() : objects.get(target);
                ((NSControl) object).action = nibLine.group(6);
            }
            try {
                NSObject.takeValueForKey(owner, object, nibLine.group(1));
            } catch (NSException noSuchOutlet) {
            }
        }
        NSSelector awakeFromNib = new NSSelector("awakeFromNib", null);
        // The null key cannot clash with a nib name, which the pattern limits to word characters,
        // and puts the owner last for awakeFromNib.
        objects.put(null, owner);
        for (Object object : objects.values())
            if (awakeFromNib.implementedByObject(object)) awakeFromNib.invoke(object);
        return true;
    }

    /** A stand-in class, a project class, by its no-argument constructor. */
    private static Object instantiate(String className) {
        for (String prefix : PACKAGES) {
            try {
                Constructor constructor = Class.forName(prefix + className).getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ClassNotFoundException e) {
            } catch (Exception e) {
                throw new NSException("NSNibLoadingException", className + ": " + e, null);
            }
        }
        throw new NSException("NSNibLoadingException", "no class " + className, null);
    }
}
