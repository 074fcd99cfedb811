package nl.uu.chem.bioinformatics.statquant.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Splashscreen class
 */
public class SplashScreen extends JFrame {
    
    /**
     * Create new splashscreen
     */
    public SplashScreen() {
        // Splash mode: the panel holding the license button stays hidden and the five-second
        // removal timer is started.
        init(false);
    }
    
    /**
     * Create new splashscreen. If the parameter asAboutBox is set to true, the about box is
     * shown with a "license" button in the top left corner. If this parameter is false the splash
     * screen automatically hides after 5 seconds.
     * @param asAboutBox show as about box.
     */
    public SplashScreen(boolean asAboutBox) {
        init(asAboutBox);
    }
    
    /**
     * Shared body of both constructors. An IOException while loading or closing the properties
     * stream is logged and ends the method early, so the picture, the click handler and the timer
     * are then never set up.
     */
    private void init(boolean asAboutBox) {
        try {
            initComponents();
            // The license button sits on this panel, so hiding the panel in splash mode also hides
            // the button.
            aboutBoxPanel.setVisible(asAboutBox);
            Properties appinfo = new Properties();
            InputStream appinfoStream = getClass().getResourceAsStream("/application.properties");
            // Properties.load reads key=value text. A key missing from the file makes getProperty
            // below return null, which leaves the matching widget empty.
            appinfo.load(appinfoStream);
            appinfoStream.close();
            // Replaces the placeholder HTML set in initComponents. The pane's content type is
            // text/html, so the property value is rendered as HTML.
            copyrightText.setText(appinfo.getProperty("copyright.text"));
            versionText.setText(appinfo.getProperty("version"));
            // Overrides the foreground taken from the resource map in initComponents, so the
            // version is drawn in white.
            versionText.setForeground(Color.WHITE);
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            
            // getSize is already 350 by 500 here, because setMinimumSize in initComponents
            // enlarges a smaller window. On a 1920 by 1080 screen, x = 960 - 175 = 785 and y = 540
            // - 250 = 290. On a screen smaller than the window, the negative result is clamped to
            // 0 so the top-left corner stays on screen.
            int x = Math.max(screenSize.width / 2 - this.getSize().width / 2, 0);
            int y = Math.max(screenSize.height / 2 - this.getSize().height / 2, 0);
            this.setLocation(x, y);
            JLabel splashImage = new JLabel();
            // load background
            splashImage.setIcon(new ImageIcon(getClass().getResource("/splash.jpg")));
            imagePanel.add(splashImage);
            // Captured for the anonymous listener, inside which this would refer to the listener
            // itself.
            final JFrame parent = this;
            // Only mouseClicked acts; the other four methods are empty because the MouseListener
            // interface requires them.
            imagePanel.addMouseListener(new MouseListener() {

                public void mouseClicked(MouseEvent e) {
                    // Hides rather than disposes, so the same frame can be shown again with
                    // setVisible(true).
                    parent.setVisible(false);
                }

                public void mousePressed(MouseEvent e) {
                }

                public void mouseReleased(MouseEvent e) {
                }

                public void mouseEntered(MouseEvent e) {
                }

                public void mouseExited(MouseEvent e) {
                }
            });
            // Only the splash closes itself; the about box stays until its picture is clicked.
            if (!asAboutBox) {
                startRemovalTimer();
            }
        } catch (IOException ex) {
            Logger.getLogger(SplashScreen.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs the delay on its own thread so the caller, typically application startup, is not
     * blocked for five seconds.
     */
    private void startRemovalTimer() {
        // start thread that hides the splash screen after a delay
        final JFrame frame = this;
        new Thread() {

            @Override
            public void run() {
                try {
                    // sleep for five seconds
                    sleep(5000);
                    // If a click has already hidden the window, this call changes nothing.
                    frame.setVisible(false);
                } catch (InterruptedException ex) {
                    // An interrupt ends the wait early and skips the hide, leaving the window on
                    // screen.
                    Logger.getLogger(SplashScreen.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
        }.start();
    }
    /**
     * This method is called during construction to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        licenseDialog = new javax.swing.JDialog();
        jScrollPane1 = new javax.swing.JScrollPane();
        licenseTextField = new javax.swing.JTextArea();
        closeButton = new javax.swing.JButton();
        jLayeredPane1 = new javax.swing.JLayeredPane();
        aboutBoxPanel = new javax.swing.JPanel();
        licenseButton = new javax.swing.JButton();
        versionPanel = new javax.swing.JPanel();
        versionText = new javax.swing.JLabel();
        copyrightPanel = new javax.swing.JPanel();
        copyrightText = new javax.swing.JTextPane();
        imagePanel = new javax.swing.JPanel();
        // Labels, colours and the dialog title come from this class's resource map within the
        // StatQuantGui application, so that application instance must be obtainable whenever a
        // SplashScreen is built.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(nl.uu.chem.bioinformatics.statquant.gui.StatQuantGui.class).getContext().getResourceMap(SplashScreen.class);
        licenseDialog.setTitle(resourceMap.getString("licenseDialog.title")); // NOI18N
        licenseDialog.setAlwaysOnTop(true);
        licenseDialog.setLocationByPlatform(true);
        // Combined with setResizable(false), this fixes the dialog at about 800 by 600; the scroll
        // pane, declared at 650 by 446, may stretch to fill it.
        licenseDialog.setMinimumSize(new java.awt.Dimension(800, 600));
        licenseDialog.setName("licenseDialog"); // NOI18N
        licenseDialog.setResizable(false);

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        licenseTextField.setColumns(20);
        // Read-only; the text is filled from LICENSE.txt each time the license button is pressed.
        licenseTextField.setEditable(false);
        licenseTextField.setRows(5);
        licenseTextField.setName("licenseTextField"); // NOI18N
        jScrollPane1.setViewportView(licenseTextField);

        closeButton.setText("close");
        closeButton.setName("closeButton"); // NOI18N
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout licenseDialogLayout = new javax.swing.GroupLayout(licenseDialog.getContentPane());
        licenseDialog.getContentPane().setLayout(licenseDialogLayout);
        licenseDialogLayout.setHorizontalGroup(
            licenseDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, licenseDialogLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(licenseDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 650, Short.MAX_VALUE)
                    .addComponent(closeButton))
                .addContainerGap())
        );
        licenseDialogLayout.setVerticalGroup(
            licenseDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, licenseDialogLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 446, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(closeButton)
                .addContainerGap())
        );

        setAlwaysOnTop(true);
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        // Together with setResizable(false), this pins the frame at the 350 by 500 size of the
        // layered pane, which init relies on when centring.
        setMinimumSize(new java.awt.Dimension(350, 500));
        setName("splashscreen"); // NOI18N
        setResizable(false);
        // With no title bar or border, the picture fills the whole window, and the code hides it
        // only through a click or the timer.
        setUndecorated(true);

        jLayeredPane1.setBackground(resourceMap.getColor("jLayeredPane1.background")); // NOI18N
        jLayeredPane1.setMaximumSize(new java.awt.Dimension(350, 500));
        jLayeredPane1.setMinimumSize(new java.awt.Dimension(350, 500));
        jLayeredPane1.setName("jLayeredPane1"); // NOI18N

        aboutBoxPanel.setName("aboutBoxPanel"); // NOI18N
        aboutBoxPanel.setOpaque(false);

        licenseButton.setText("license");
        licenseButton.setName("licenseButton"); // NOI18N
        licenseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                licenceButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout aboutBoxPanelLayout = new javax.swing.GroupLayout(aboutBoxPanel);
        aboutBoxPanel.setLayout(aboutBoxPanelLayout);
        // Container gaps push the button into the top-left corner, while the trailing gap of at
        // least 275 and the bottom gap of at least 466 take up the rest of the 350 by 500 panel.
        aboutBoxPanelLayout.setHorizontalGroup(
            aboutBoxPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(aboutBoxPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(licenseButton)
                .addContainerGap(275, Short.MAX_VALUE))
        );
        aboutBoxPanelLayout.setVerticalGroup(
            aboutBoxPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(aboutBoxPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(licenseButton)
                .addContainerGap(466, Short.MAX_VALUE))
        );

        // The layered pane has no layout manager of its own, so each overlay is placed by explicit
        // bounds; three of the four panels cover the full 350 by 500 area.
        aboutBoxPanel.setBounds(0, 0, 350, 500);
        jLayeredPane1.add(aboutBoxPanel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        versionPanel.setBackground(resourceMap.getColor("versionPanel.background")); // NOI18N
        versionPanel.setName("versionPanel"); // NOI18N
        versionPanel.setOpaque(false);

        versionText.setFont(new java.awt.Font("Tahoma", 1, 10));
        versionText.setForeground(resourceMap.getColor("versionText.foreground")); // NOI18N
        versionText.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        versionText.setText(resourceMap.getString("versionText.text")); // NOI18N
        versionText.setName("versionText"); // NOI18N

        javax.swing.GroupLayout versionPanelLayout = new javax.swing.GroupLayout(versionPanel);
        versionPanel.setLayout(versionPanelLayout);
        // The 241-pixel leading gap, the 99-pixel right-aligned label and a container gap roughly
        // span the 350-pixel width, putting the version text in the top-right corner.
        versionPanelLayout.setHorizontalGroup(
            versionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(versionPanelLayout.createSequentialGroup()
                .addGap(241, 241, 241)
                .addComponent(versionText, javax.swing.GroupLayout.DEFAULT_SIZE, 99, Short.MAX_VALUE)
                .addContainerGap())
        );
        versionPanelLayout.setVerticalGroup(
            versionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(versionPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(versionText, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(466, Short.MAX_VALUE))
        );

        versionPanel.setBounds(0, 0, 350, 500);
        jLayeredPane1.add(versionPanel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        copyrightPanel.setBackground(resourceMap.getColor("copyrightPanel.background")); // NOI18N
        copyrightPanel.setName("copyrightPanel"); // NOI18N
        copyrightPanel.setOpaque(false);

        copyrightText.setBorder(null);
        copyrightText.setContentType("text/html");
        copyrightText.setEditable(false);
        copyrightText.setForeground(new java.awt.Color(255, 255, 255));
        copyrightText.setText("<html> <head></head><body><p style=\"margin-top: 0\"></p><h1>Copyright</h1></body></html>");
        copyrightText.setAutoscrolls(false);
        copyrightText.setName("copyrightText"); // NOI18N
        copyrightText.setOpaque(false);

        javax.swing.GroupLayout copyrightPanelLayout = new javax.swing.GroupLayout(copyrightPanel);
        copyrightPanel.setLayout(copyrightPanelLayout);
        copyrightPanelLayout.setHorizontalGroup(
            copyrightPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 330, Short.MAX_VALUE)
            .addGroup(copyrightPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(copyrightPanelLayout.createSequentialGroup()
                    .addGap(0, 0, Short.MAX_VALUE)
                    .addComponent(copyrightText, javax.swing.GroupLayout.PREFERRED_SIZE, 330, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, Short.MAX_VALUE)))
        );
        copyrightPanelLayout.setVerticalGroup(
            copyrightPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 80, Short.MAX_VALUE)
            .addGroup(copyrightPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(copyrightPanelLayout.createSequentialGroup()
                    .addGap(0, 0, Short.MAX_VALUE)
                    .addComponent(copyrightText, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, Short.MAX_VALUE)))
        );

        // Covers the strip from y = 420 to y = 490 at the bottom of the window, 10 pixels in from
        // each side (10 + 330 = 340 of 350).
        copyrightPanel.setBounds(10, 420, 330, 70);
        jLayeredPane1.add(copyrightPanel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        imagePanel.setBackground(resourceMap.getColor("imagePanel.background")); // NOI18N
        imagePanel.setName("imagePanel"); // NOI18N
        imagePanel.setLayout(new java.awt.GridBagLayout());
        imagePanel.setBounds(0, 0, 350, 500);
        jLayeredPane1.add(imagePanel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The frame's content is only the layered pane, at a fixed 350 by 500.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jLayeredPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 350, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jLayeredPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 500, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Reads the whole LICENSE.txt resource with the platform default charset, one line at a time,
     * appending a newline after each. Any line ending therefore becomes a single newline, and the
     * text always ends with one. On an IOException, the lines read so far are still shown.
     */
    private void licenceButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_licenceButtonActionPerformed
        BufferedReader licenseTextStream = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/LICENSE.txt")));
        StringBuilder licenseStringBuilder = new StringBuilder();
        String line;
        try {
            while ((line = licenseTextStream.readLine()) != null) {
                licenseStringBuilder.append(line);
                licenseStringBuilder.append("\n");
            }
            licenseTextStream.close();
        } catch (IOException ex) {
            Logger.getLogger(SplashScreen.class.getName()).log(Level.SEVERE, null, ex);
        }
        licenseTextField.setText(licenseStringBuilder.toString());
        // Moves the caret to the start so the scroll pane opens at the top of the text.
        licenseTextField.setCaretPosition(0);
        // The dialog is created once in initComponents and reused; each press reloads the text
        // before showing it.
        licenseDialog.setVisible(true);
    }//GEN-LAST:event_licenceButtonActionPerformed

    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeButtonActionPerformed
        // Hides the dialog without disposing it, so the license button can show it again.
        licenseDialog.setVisible(false);
    }//GEN-LAST:event_closeButtonActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel aboutBoxPanel;
    private javax.swing.JButton closeButton;
    private javax.swing.JPanel copyrightPanel;
    private javax.swing.JTextPane copyrightText;
    private javax.swing.JPanel imagePanel;
    private javax.swing.JLayeredPane jLayeredPane1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton licenseButton;
    /**
     * Reachable only through the license button, whose panel init makes visible only in about-box
     * mode.
     */
    private javax.swing.JDialog licenseDialog;
    private javax.swing.JTextArea licenseTextField;
    private javax.swing.JPanel versionPanel;
    private javax.swing.JLabel versionText;
    // End of variables declaration//GEN-END:variables

}
