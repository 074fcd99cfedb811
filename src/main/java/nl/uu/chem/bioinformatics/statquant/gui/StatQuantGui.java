package nl.uu.chem.bioinformatics.statquant.gui;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class StatQuantGui extends SingleFrameApplication {

    /**
     * At startup show the splash screen and the main frame of the application.
     */
    @Override
    protected void startup() {
        // The splash is shown before the main view is built and shown. With the default
        // constructor it hides itself after five seconds.
        SplashScreen splash = new SplashScreen();
        splash.setVisible(true);
        show(new StatQuantGuiView(this));
    }

    /**
     * Leaves the specified window as it is; no resources are injected.
     */
    @Override
    protected void configureWindow(java.awt.Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of StatQuantGui
     */
    public static StatQuantGui getApplication() {
        return Application.getInstance(StatQuantGui.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        launch(StatQuantGui.class, args);
    }
}
