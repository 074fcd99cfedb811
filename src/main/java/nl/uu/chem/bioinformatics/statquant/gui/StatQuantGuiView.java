/*
 * Runs the application's main window, where each loaded experiment is one tab of the upper tab
 * pane and one ProtsAndPepsDataHandler at the same index of the experiments list. An Open handler
 * reads the first file's header row, guesses column numbers from header names and shows the load
 * window. Its Load button re-reads the typed numbers into shared fields, and loadFiles parses
 * every chosen file into one new handler. Process menu actions then work on the selected tab's
 * handler and rebuild its table through makeTable. Progress of the FASTA check reaches update,
 * which passes each event on to the Swing event thread.
 */
package nl.uu.chem.bioinformatics.statquant.gui;

import com.sun.pdfview.PDFViewer;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;

import jxl.write.WriteException;

import nl.uu.chem.bioinformatics.statquant.ProtsAndPepsDataHandler;
import nl.uu.chem.bioinformatics.statquant.events.ProcessPreparingEvent;
import nl.uu.chem.bioinformatics.statquant.events.ProcessingFinishedEvent;
import nl.uu.chem.bioinformatics.statquant.events.ProgressEvent;
import nl.uu.chem.bioinformatics.statquant.fastachecker.FastaChecker;
import nl.uu.chem.bioinformatics.statquant.model.FastaHeaderRegexes;
import nl.uu.chem.bioinformatics.statquant.model.FastaSequence;
import nl.uu.chem.bioinformatics.statquant.util.FastaParser;
import nl.uu.chem.bioinformatics.statquant.util.qvalue;

import org.apache.commons.math.MathException;
import org.apache.commons.math.stat.inference.TestUtils;
import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.TaskMonitor;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * The application's main frame.
 */
public class StatQuantGuiView extends FrameView implements Observer {

    /**
     * Order matters here: initComponents must run first, because the two timers and the task
     * listener set up afterwards write to the status labels and progress bar that it creates. The
     * timer periods and the icons are read from the view's resource map, so their values live in
     * the resource files and not in this code.
     */
    public StatQuantGuiView(SingleFrameApplication app) {
        super(app);

        initComponents();

        // status bar initialization - message timeout, idle icon and busy animation.
        org.jdesktop.application.ResourceMap resourceMap = getResourceMap();

        // The message timer fires once per start: each message from the task monitor restarts it,
        // and when it fires it blanks the label. A message therefore stays visible for
        // messageTimeout milliseconds after the last message that restarted the timer.
        int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
        messageTimer = new javax.swing.Timer(messageTimeout, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                statusMessageLabel.setText("");
            }
        });
        messageTimer.setRepeats(false);
        int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
        // Fills all 15 slots of busyIcons from keys indexed 0 to 14, so the array length, not the
        // resource file, decides how many animation frames are loaded.
        for (int i = 0; i < busyIcons.length; i++) {
            busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
        }
        busyIconTimer = new javax.swing.Timer(busyAnimationRate, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Steps through the frames in a ring: with 15 icons, index 14 becomes (14 + 1) %
                // 15 = 0, so the animation wraps back to the first frame.
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
                statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
            }
        });
        idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
        // Until a task starts, the label shows the idle icon and the progress bar stays hidden.
        statusAnimationLabel.setIcon(idleIcon);
        progressBar.setVisible(false);

        // connecting action tasks to status bar via TaskMonitor
        TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
        // Maps the monitor's property names onto the status bar. A started task shows the bar as
        // indeterminate and starts the animation, progress switches it to a fixed value, message
        // shows text, and done hides the bar and resets it to 0.
        taskMonitor.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

            @Override
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                if ("started".equals(propertyName)) {
                    // A second task that starts while the animation is already running keeps the
                    // current frame instead of jumping back to frame 0.
                    if (!busyIconTimer.isRunning()) {
                        statusAnimationLabel.setIcon(busyIcons[0]);
                        busyIconIndex = 0;
                        busyIconTimer.start();
                    }
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(true);
                } else if ("done".equals(propertyName)) {
                    busyIconTimer.stop();
                    statusAnimationLabel.setIcon(idleIcon);
                    progressBar.setVisible(false);
                    progressBar.setValue(0);
                } else if ("message".equals(propertyName)) {
                    // A null message is shown as an empty label, and the timer is restarted so the
                    // text clears after the timeout.
                    String text = (String) (evt.getNewValue());
                    statusMessageLabel.setText((text == null) ? "" : text);
                    messageTimer.restart();
                } else if ("progress".equals(propertyName)) {
                    // The progress value arrives boxed as an Integer. Setting it turns the bar
                    // into a determinate one, whose default JProgressBar range is 0 to 100.
                    int value = (Integer) (evt.getNewValue());
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(false);
                    progressBar.setValue(value);
                }
            }
        });
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Every widget is created before any is configured, so the layout code and listeners below
        // can refer to any of them in any order. The load window and the conversion, correction,
        // comparison, FASTA and progress dialogs are also built here, but they stay hidden until
        // their handlers show them.
        mainPanel = new javax.swing.JPanel();
        jSplitPane1 = new javax.swing.JSplitPane();
        TopTabPane = new javax.swing.JTabbedPane();
        BottomTabPane = new javax.swing.JTabbedPane();
        peptidePanel = new javax.swing.JPanel();
        peptideTableScroller = new javax.swing.JScrollPane();
        peptideTable = new javax.swing.JTable();
        menuBar = new javax.swing.JMenuBar();
        javax.swing.JMenu fileMenu = new javax.swing.JMenu();
        LoadMenu = new javax.swing.JMenuItem();
        LoadGenericMenu = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        SaveMenuItem = new javax.swing.JMenuItem();
        SaveReportItem = new javax.swing.JMenuItem();
        exportMenu = new javax.swing.JMenu();
        exportExcelTab = new javax.swing.JMenuItem();
        exportExcelTabPeps = new javax.swing.JMenuItem();
        jSeparator5 = new javax.swing.JSeparator();
        closeMenuItem = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JSeparator();
        javax.swing.JMenuItem exitMenuItem = new javax.swing.JMenuItem();
        toolsMenu = new javax.swing.JMenu();
        normalizeActiveMenuItem = new javax.swing.JMenuItem();
        normalizeAgainstFactor = new javax.swing.JMenuItem();
        normalizeMenuItem = new javax.swing.JMenuItem();
        prolineconverisonMenuItem = new javax.swing.JMenuItem();
        fastaPeptidetestMenuItem = new javax.swing.JMenuItem();
        selectUnselectUniqueMenuItem = new javax.swing.JMenuItem();
        selectOutlierDetectionMenuItem = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        CrossExperimentMenu = new javax.swing.JMenuItem();
        plotMenuItem = new javax.swing.JMenuItem();
        helpMenu = new javax.swing.JMenu();
        jMenuItem1 = new javax.swing.JMenuItem();
        jMenuItem2 = new javax.swing.JMenuItem();
        statusPanel = new javax.swing.JPanel();
        javax.swing.JSeparator statusPanelSeparator = new javax.swing.JSeparator();
        statusMessageLabel = new javax.swing.JLabel();
        statusAnimationLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();
        loadSettingsFrame = new javax.swing.JFrame();
        jLabel1 = new javax.swing.JLabel();
        loadScrollPane = new javax.swing.JScrollPane();
        loadTable = new javax.swing.JTable();
        loadButton = new javax.swing.JButton();
        jLabel7 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        jLabel20 = new javax.swing.JLabel();
        expNameField = new javax.swing.JTextField();
        jLabel21 = new javax.swing.JLabel();
        jPanel6 = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        proteinTextField = new javax.swing.JLabel();
        proteinNameInput = new javax.swing.JTextField();
        jLabel6 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        sequenceField = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        modsField = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        areaAfield = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        areaBfield = new javax.swing.JTextField();
        jLabel14 = new javax.swing.JLabel();
        descriptionInput = new javax.swing.JTextField();
        testButton = new javax.swing.JButton();
        jPanel3 = new javax.swing.JPanel();
        jLabel12 = new javax.swing.JLabel();
        jLabel10 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        jLabel16 = new javax.swing.JLabel();
        jLabel17 = new javax.swing.JLabel();
        jLabel19 = new javax.swing.JLabel();
        reverseLabel = new javax.swing.JCheckBox();
        addPeptideAreasCHeckBox = new javax.swing.JCheckBox();
        PTMinfoCheckbox = new javax.swing.JCheckBox();
        useXICcheck = new javax.swing.JCheckBox();
        peptideReportCheck = new javax.swing.JCheckBox();
        conversionSettingsDialog = new javax.swing.JDialog();
        jScrollPane1 = new javax.swing.JScrollPane();
        conversionFactor = new javax.swing.JTextArea();
        jLabel9 = new javax.swing.JLabel();
        conversionFactorField = new javax.swing.JTextField();
        startConversionButton = new javax.swing.JButton();
        jButton1 = new javax.swing.JButton();
        correctionDialog = new javax.swing.JDialog();
        jPanel1 = new javax.swing.JPanel();
        correctionFactorField = new javax.swing.JTextField();
        jLabel15 = new javax.swing.JLabel();
        applyCorrectionFactor = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();
        jScrollPane3 = new javax.swing.JScrollPane();
        jTextPane1 = new javax.swing.JTextPane();
        comparisonDialog = new javax.swing.JDialog();
        comparisonScrollpane = new javax.swing.JScrollPane();
        proteinComparisonTable = new javax.swing.JTable();
        jMenuBar2 = new javax.swing.JMenuBar();
        FileMenu = new javax.swing.JMenu();
        SaveItem = new javax.swing.JMenuItem();
        jSeparator4 = new javax.swing.JSeparator();
        Close = new javax.swing.JMenuItem();
        fastaCompareDialog = new javax.swing.JDialog();
        jPanel4 = new javax.swing.JPanel();
        fastaFileChooser = new javax.swing.JFileChooser();
        regexChooser = new javax.swing.JComboBox();
        jLabel13 = new javax.swing.JLabel();
        closeButton = new javax.swing.JButton();
        filterButton = new javax.swing.JButton();
        fastaScroller = new javax.swing.JScrollPane();
        fastapreview = new javax.swing.JTextPane();
        jLabel18 = new javax.swing.JLabel();
        regexLabel = new javax.swing.JLabel();
        progressDialog = new javax.swing.JDialog();
        eventProgressBar = new javax.swing.JProgressBar();

        // The vertical split puts the experiment tabs on top and the peptide detail tabs below,
        // with the divider starting 400 pixels down.
        jSplitPane1.setDividerLocation(400);
        jSplitPane1.setDividerSize(10);
        jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        jSplitPane1.setContinuousLayout(true);

        jSplitPane1.setLeftComponent(TopTabPane);

        // Both tables start with an empty model. peptideTable and BottomTabPane are later handed
        // to each ExperimentPanel built in loadFiles.
        peptideTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        peptideTableScroller.setViewportView(peptideTable);

        org.jdesktop.layout.GroupLayout peptidePanelLayout = new org.jdesktop.layout.GroupLayout(peptidePanel);
        peptidePanel.setLayout(peptidePanelLayout);
        peptidePanelLayout.setHorizontalGroup(
            peptidePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(peptideTableScroller, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 737, Short.MAX_VALUE)
        );
        peptidePanelLayout.setVerticalGroup(
            peptidePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, peptideTableScroller, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 107, Short.MAX_VALUE)
        );

        // BottomTabPane starts with a single placeholder tab titled none, which holds the shared
        // peptide table.
        BottomTabPane.addTab("none", peptidePanel);

        jSplitPane1.setRightComponent(BottomTabPane);

        org.jdesktop.layout.GroupLayout mainPanelLayout = new org.jdesktop.layout.GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(jSplitPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 744, Short.MAX_VALUE)
                .addContainerGap())
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(jSplitPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 546, Short.MAX_VALUE)
                .addContainerGap())
        );

        fileMenu.setText("File");

        // Open MSQuant file uses an action listener, so both a click and Ctrl+O reach
        // LoadMenuActionPerformed.
        LoadMenu.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O, java.awt.event.InputEvent.CTRL_MASK));
        LoadMenu.setText("Open MSQuant file");
        LoadMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                LoadMenuActionPerformed(evt);
            }
        });
        fileMenu.add(LoadMenu);

        LoadGenericMenu.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_G, java.awt.event.InputEvent.CTRL_MASK));
        // Texts marked NOI18N come from the view's resource map instead of literals, so changing
        // them means editing the resource file for StatQuantGuiView.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(nl.uu.chem.bioinformatics.statquant.gui.StatQuantGui.class).getContext().getResourceMap(StatQuantGuiView.class);
        LoadGenericMenu.setText(resourceMap.getString("LoadGenericMenu.text")); // NOI18N
        LoadGenericMenu.setToolTipText(resourceMap.getString("LoadGenericMenu.toolTipText")); // NOI18N
        // The generic loader runs on mouse release over the item. LoadGenericMenuMouseReleased
        // sets useParserName to Generic before it reads any headers.
        LoadGenericMenu.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                LoadGenericMenuMouseReleased(evt);
            }
        });
        fileMenu.add(LoadGenericMenu);

        fileMenu.add(jSeparator2);

        SaveMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.CTRL_MASK));
        SaveMenuItem.setText("Save Active Tab");
        SaveMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SaveTabActionPerformed(evt);
            }
        });
        fileMenu.add(SaveMenuItem);

        SaveReportItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.ALT_MASK | java.awt.event.InputEvent.CTRL_MASK));
        SaveReportItem.setText("Save Report (Active Tab)");
        SaveReportItem.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                SaveReportItemMouseReleased(evt);
            }
        });
        fileMenu.add(SaveReportItem);

        exportMenu.setText(resourceMap.getString("exportMenu.text")); // NOI18N

        // The application context builds this action map from the @Action methods of this view.
        // The menu items and buttons below bind by name to saveExcelProtList, saveExcelReport,
        // helpQuickStart, conversionCancelAction and correctionDialogCancelButtonAction.
        ActionMap appActionMap = org.jdesktop.application.Application.getInstance(nl.uu.chem.bioinformatics.statquant.gui.StatQuantGui.class).getContext().getActionMap(StatQuantGuiView.class, this);
        exportExcelTab.setAction(appActionMap.get("saveExcelProtList")); // NOI18N
        exportExcelTab.setText(resourceMap.getString("exportExcelTab.text")); // NOI18N
        exportMenu.add(exportExcelTab);

        exportExcelTabPeps.setAction(appActionMap.get("saveExcelReport")); // NOI18N
        exportExcelTabPeps.setText(resourceMap.getString("exportExcelTabPeps.text")); // NOI18N
        exportMenu.add(exportExcelTabPeps);

        fileMenu.add(exportMenu);

        fileMenu.add(jSeparator5);

        closeMenuItem.setText(resourceMap.getString("closeMenuItem.text")); // NOI18N
        closeMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(closeMenuItem);

        fileMenu.add(jSeparator3);

        exitMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Q, java.awt.event.InputEvent.CTRL_MASK));
        exitMenuItem.setText("Exit");
        // Exit gets the framework's quit action and also an action listener that calls
        // System.exit(0), so activating it triggers both.
        exitMenuItem.setAction(org.jdesktop.application.Application.getInstance(nl.uu.chem.bioinformatics.statquant.gui.StatQuantGui.class).getContext().getActionMap(StatQuantGuiView.class, this).get("quit")); // NOI18N
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        toolsMenu.setText("Process");
        toolsMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                toolsMenuActionPerformed(evt);
            }
        });

        // Each Process item below calls a method that works on the selected tab. The active-tab
        // normalization, normalization of all tabs, outlier detection and proline conversion each
        // refuse to run and print a hint when no tab exists.
        normalizeActiveMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_N, java.awt.event.InputEvent.CTRL_MASK));
        normalizeActiveMenuItem.setText("Normalize active tab");
        normalizeActiveMenuItem.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                normalizeActiveMenuItemMouseReleased(evt);
            }
        });
        toolsMenu.add(normalizeActiveMenuItem);

        normalizeAgainstFactor.setText("Normalize against factor");
        normalizeAgainstFactor.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                normalizeAgainstFactorMouseReleased(evt);
            }
        });
        toolsMenu.add(normalizeAgainstFactor);

        normalizeMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_N, java.awt.event.InputEvent.SHIFT_MASK | java.awt.event.InputEvent.CTRL_MASK));
        normalizeMenuItem.setText("Normalize all experiments");
        normalizeMenuItem.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                normalizeMenuItemMouseReleased(evt);
            }
        });
        toolsMenu.add(normalizeMenuItem);

        prolineconverisonMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_M, java.awt.event.InputEvent.CTRL_MASK));
        prolineconverisonMenuItem.setText("Proline conversion");
        prolineconverisonMenuItem.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                prolineconverisonMenuItemMouseReleased(evt);
            }
        });
        toolsMenu.add(prolineconverisonMenuItem);

        fastaPeptidetestMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_U, java.awt.event.InputEvent.CTRL_MASK));
        fastaPeptidetestMenuItem.setText("Check peptide uniqueness");
        fastaPeptidetestMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fastaPeptidetestMenuItemActionPerformed(evt);
            }
        });
        toolsMenu.add(fastaPeptidetestMenuItem);

        selectUnselectUniqueMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_U, java.awt.event.InputEvent.SHIFT_MASK | java.awt.event.InputEvent.CTRL_MASK));
        selectUnselectUniqueMenuItem.setText(resourceMap.getString("selectUnselectUniqueMenuItem.text")); // NOI18N
        selectUnselectUniqueMenuItem.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                selectUnselectUniqueMenuItemMouseReleased(evt);
            }
        });
        toolsMenu.add(selectUnselectUniqueMenuItem);

        selectOutlierDetectionMenuItem.setText(resourceMap.getString("selectOutlierDetectionMenuItem.text")); // NOI18N
        selectOutlierDetectionMenuItem.setToolTipText(resourceMap.getString("selectOutlierDetectionMenuItem.toolTipText")); // NOI18N
        selectOutlierDetectionMenuItem.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                selectOutlierDetectionMenuItemMouseReleased(evt);
            }
        });
        toolsMenu.add(selectOutlierDetectionMenuItem);

        toolsMenu.add(jSeparator1);

        CrossExperimentMenu.setText("Compare experiments");
        CrossExperimentMenu.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                CrossExperimentMenuMouseReleased(evt);
            }
        });
        toolsMenu.add(CrossExperimentMenu);

        plotMenuItem.setText("Plot experiment");
        plotMenuItem.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                plotMenuItemMouseReleased(evt);
            }
        });
        toolsMenu.add(plotMenuItem);

        menuBar.add(toolsMenu);

        // The Help menu and its first item share the helpQuickStart action, and the item's text is
        // then replaced from the resource map.
        helpMenu.setAction(appActionMap.get("helpQuickStart")); // NOI18N
        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N

        jMenuItem1.setAction(appActionMap.get("helpQuickStart")); // NOI18N
        jMenuItem1.setText(resourceMap.getString("jMenuItem1.text")); // NOI18N
        helpMenu.add(jMenuItem1);

        jMenuItem2.setText(resourceMap.getString("jMenuItem2.text")); // NOI18N
        jMenuItem2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AboutActionPerformed(evt);
            }
        });
        helpMenu.add(jMenuItem2);

        menuBar.add(helpMenu);

        statusAnimationLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);

        org.jdesktop.layout.GroupLayout statusPanelLayout = new org.jdesktop.layout.GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(statusPanelSeparator, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 764, Short.MAX_VALUE)
            .add(statusPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(statusMessageLabel)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 594, Short.MAX_VALUE)
                .add(progressBar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(statusAnimationLabel)
                .addContainerGap())
        );
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(statusPanelLayout.createSequentialGroup()
                .add(statusPanelSeparator, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 8, Short.MAX_VALUE)
                .add(statusPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(statusMessageLabel)
                    .add(statusAnimationLabel)
                    .add(progressBar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(3, 3, 3))
        );

        // The load window is a separate frame that the Open handlers fill and show. Its numbered
        // instructions guide the user through checking and correcting the column numbers before
        // pressing Load.
        loadSettingsFrame.setMinimumSize(new java.awt.Dimension(585, 512));

        jLabel1.setText("1) Does the table show the right columns?");

        loadTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        loadScrollPane.setViewportView(loadTable);

        loadButton.setText("Load");
        // Load parses the typed column numbers and then reads every selected file; see
        // loadButtonMouseReleased.
        loadButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                loadButtonMouseReleased(evt);
            }
        });

        jLabel7.setText("2) If not find the right column numbers (start from 0 not 1) and enter them below. Press test to evaluate the result.");

        jLabel8.setText("4) Press load to read the MSQ file(s)");

        jLabel20.setText(resourceMap.getString("jLabel20.text")); // NOI18N

        expNameField.setText(resourceMap.getString("expNameField.text")); // NOI18N
        expNameField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                expNameFieldActionPerformed(evt);
            }
        });

        jLabel21.setText(resourceMap.getString("jLabel21.text")); // NOI18N

        jPanel6.setLayout(new java.awt.GridLayout(1, 2));

        proteinTextField.setText("Protein ID* (pep list only!)");

        proteinNameInput.setText(resourceMap.getString("proteinNameInput.text")); // NOI18N
        proteinNameInput.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                proteinNameInputActionPerformed(evt);
            }
        });

        jLabel6.setText("Column Number");

        jLabel2.setText("Peptide sequence ");

        jLabel3.setText("Peptide Mods");

        jLabel4.setText("Area A (signal A)");

        jLabel5.setText("Area B (Signal B)");

        areaBfield.setText(resourceMap.getString("areaBfield.text")); // NOI18N

        jLabel14.setText("Description");

        descriptionInput.setText(resourceMap.getString("descriptionInput.text")); // NOI18N

        testButton.setText(resourceMap.getString("testButton.text")); // NOI18N
        // Test rebuilds the one-row preview from the typed numbers through its mouse-release
        // listener, while the action listener added next has an empty body.
        testButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                testButtonMouseReleased(evt);
            }
        });
        testButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                testButtonActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel5Layout = new org.jdesktop.layout.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel2)
                    .add(jLabel4)
                    .add(jLabel5)
                    .add(proteinTextField)
                    .add(jLabel14)
                    .add(jLabel3))
                .add(21, 21, 21)
                .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(modsField)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, testButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, proteinNameInput)
                    .add(areaBfield)
                    .add(areaAfield)
                    .add(jLabel6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(descriptionInput)
                    .add(sequenceField))
                .addContainerGap(50, Short.MAX_VALUE))
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel6)
                .add(18, 18, 18)
                .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(proteinTextField)
                    .add(proteinNameInput, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(9, 9, 9)
                .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(sequenceField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(9, 9, 9)
                .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(modsField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel3))
                .add(6, 6, 6)
                .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel4)
                    .add(areaAfield, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel5)
                    .add(areaBfield, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(descriptionInput, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel14))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 14, Short.MAX_VALUE)
                .add(testButton)
                .addContainerGap())
        );

        jPanel6.add(jPanel5);

        jLabel12.setText("LOAD SETTINGS :");

        jLabel10.setText("Reverse Label");

        jLabel11.setText("Add peptide areas");

        jLabel16.setText("use PTM info");

        jLabel17.setText("create Peptide report");

        jLabel19.setText(resourceMap.getString("jLabel19.text")); // NOI18N

        reverseLabel.setText(resourceMap.getString("reverseLabel.text")); // NOI18N
        reverseLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        reverseLabel.setMargin(new java.awt.Insets(0, 0, 0, 0));

        addPeptideAreasCHeckBox.setText(resourceMap.getString("addPeptideAreasCHeckBox.text")); // NOI18N
        addPeptideAreasCHeckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        addPeptideAreasCHeckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));

        PTMinfoCheckbox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        PTMinfoCheckbox.setMargin(new java.awt.Insets(0, 0, 0, 0));

        useXICcheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        useXICcheck.setMargin(new java.awt.Insets(0, 0, 0, 0));

        peptideReportCheck.setBorder(null);

        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel12)
                    .add(jLabel16)
                    .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                        .add(jPanel3Layout.createSequentialGroup()
                            .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                .add(jLabel10)
                                .add(jLabel11))
                            .add(19, 19, 19)
                            .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                                .add(addPeptideAreasCHeckBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 13, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .add(reverseLabel)))
                        .add(jPanel3Layout.createSequentialGroup()
                            .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                .add(jLabel17)
                                .add(jLabel19))
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                .add(useXICcheck)
                                .add(peptideReportCheck)
                                .add(PTMinfoCheckbox)))))
                .addContainerGap(152, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel12)
                .add(18, 18, 18)
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jLabel10)
                    .add(reverseLabel))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(addPeptideAreasCHeckBox)
                    .add(jLabel11))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel16)
                    .add(PTMinfoCheckbox))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(useXICcheck)
                    .add(jLabel19))
                .add(7, 7, 7)
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(peptideReportCheck)
                    .add(jLabel17))
                .addContainerGap(109, Short.MAX_VALUE))
        );

        jPanel6.add(jPanel3);

        org.jdesktop.layout.GroupLayout loadSettingsFrameLayout = new org.jdesktop.layout.GroupLayout(loadSettingsFrame.getContentPane());
        loadSettingsFrame.getContentPane().setLayout(loadSettingsFrameLayout);
        loadSettingsFrameLayout.setHorizontalGroup(
            loadSettingsFrameLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(loadSettingsFrameLayout.createSequentialGroup()
                .addContainerGap()
                .add(loadSettingsFrameLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(loadScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 565, Short.MAX_VALUE)
                    .add(jPanel6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 565, Short.MAX_VALUE)
                    .add(jLabel1)
                    .add(jLabel7)
                    .add(loadSettingsFrameLayout.createSequentialGroup()
                        .add(10, 10, 10)
                        .add(loadSettingsFrameLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(jLabel21, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 555, Short.MAX_VALUE)
                            .add(org.jdesktop.layout.GroupLayout.TRAILING, loadSettingsFrameLayout.createSequentialGroup()
                                .add(jLabel8, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 174, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 326, Short.MAX_VALUE)
                                .add(loadButton))
                            .add(loadSettingsFrameLayout.createSequentialGroup()
                                .add(jLabel20)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                .add(expNameField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 449, Short.MAX_VALUE)))))
                .addContainerGap())
        );
        loadSettingsFrameLayout.setVerticalGroup(
            loadSettingsFrameLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(loadSettingsFrameLayout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .add(7, 7, 7)
                .add(loadScrollPane, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 68, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(jLabel7)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel6, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(loadSettingsFrameLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel20)
                    .add(expNameField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(20, 20, 20)
                .add(loadSettingsFrameLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel8)
                    .add(loadButton))
                .add(7, 7, 7)
                .add(jLabel21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        conversionFactor.setColumns(20);
        conversionFactor.setRows(5);
        conversionFactor.setText(resourceMap.getString("conversionFactor.text")); // NOI18N
        jScrollPane1.setViewportView(conversionFactor);

        jLabel9.setText("Conversion factor");

        // The conversion factor field starts at 0.1 and is parsed with Float.parseFloat when start
        // is released, so text such as 0,1 fails there with NumberFormatException.
        conversionFactorField.setText("0.1");

        startConversionButton.setText("start");
        startConversionButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                startConversionButtonMouseReleased(evt);
            }
        });

        jButton1.setAction(appActionMap.get("conversionCancelAction")); // NOI18N
        jButton1.setText(resourceMap.getString("jButton1.text")); // NOI18N

        org.jdesktop.layout.GroupLayout conversionSettingsDialogLayout = new org.jdesktop.layout.GroupLayout(conversionSettingsDialog.getContentPane());
        conversionSettingsDialog.getContentPane().setLayout(conversionSettingsDialogLayout);
        conversionSettingsDialogLayout.setHorizontalGroup(
            conversionSettingsDialogLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(conversionSettingsDialogLayout.createSequentialGroup()
                .addContainerGap()
                .add(conversionSettingsDialogLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(conversionSettingsDialogLayout.createSequentialGroup()
                        .add(jLabel9)
                        .add(18, 18, 18)
                        .add(conversionFactorField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 53, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 174, Short.MAX_VALUE)
                        .add(startConversionButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButton1))
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 455, Short.MAX_VALUE))
                .addContainerGap())
        );
        conversionSettingsDialogLayout.setVerticalGroup(
            conversionSettingsDialogLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(conversionSettingsDialogLayout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 211, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(conversionSettingsDialogLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel9)
                    .add(conversionFactorField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jButton1)
                    .add(startConversionButton))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The correction factor works the same way: it defaults to 0.1, is parsed as a float when
        // start is released and is passed straight to doCorrectionFactor.
        correctionFactorField.setText("0.1");

        jLabel15.setText("Correction factor");

        applyCorrectionFactor.setText("start");
        applyCorrectionFactor.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                applyCorrectionFactorMouseReleased(evt);
            }
        });

        jButton2.setAction(appActionMap.get("correctionDialogCancelButtonAction")); // NOI18N
        jButton2.setText(resourceMap.getString("jButton2.text")); // NOI18N

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel15)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(correctionFactorField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 71, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 227, Short.MAX_VALUE)
                .add(applyCorrectionFactor)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jButton2))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(correctionFactorField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel15)
                    .add(jButton2)
                    .add(applyCorrectionFactor))
                .addContainerGap())
        );

        jTextPane1.setText("Please enter the correction factor for this experiment.\nE.q. the correction factor is applied as:\n2Log ratio - factor;  \nSo, if your 2LOG median is for example -0.2  and you would expect 0, than your correction factor is -0.2 \n-0.2 - (- 0.2) = 0;");
        jScrollPane3.setViewportView(jTextPane1);

        org.jdesktop.layout.GroupLayout correctionDialogLayout = new org.jdesktop.layout.GroupLayout(correctionDialog.getContentPane());
        correctionDialog.getContentPane().setLayout(correctionDialogLayout);
        correctionDialogLayout.setHorizontalGroup(
            correctionDialogLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, correctionDialogLayout.createSequentialGroup()
                .addContainerGap()
                .add(correctionDialogLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jScrollPane3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 518, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        correctionDialogLayout.setVerticalGroup(
            correctionDialogLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(correctionDialogLayout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The comparison table starts with one empty row and no columns, and
        // doCrossExperimentComparison replaces its whole model.
        proteinComparisonTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {}
            },
            new String [] {

            }
        ));
        comparisonScrollpane.setViewportView(proteinComparisonTable);

        FileMenu.setText("File");
        FileMenu.setMaximumSize(new java.awt.Dimension(29, 29));
        FileMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                FileMenuActionPerformed(evt);
            }
        });

        SaveItem.setText("Save");
        SaveItem.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                SaveItemMouseReleased(evt);
            }
        });
        SaveItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SaveItemActionPerformed(evt);
            }
        });
        FileMenu.add(SaveItem);

        FileMenu.add(jSeparator4);

        Close.setText("Close");
        Close.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                CloseMouseReleased(evt);
            }
        });
        FileMenu.add(Close);

        jMenuBar2.add(FileMenu);

        comparisonDialog.setJMenuBar(jMenuBar2);

        org.jdesktop.layout.GroupLayout comparisonDialogLayout = new org.jdesktop.layout.GroupLayout(comparisonDialog.getContentPane());
        comparisonDialog.getContentPane().setLayout(comparisonDialogLayout);
        comparisonDialogLayout.setHorizontalGroup(
            comparisonDialogLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(comparisonDialogLayout.createSequentialGroup()
                .addContainerGap()
                .add(comparisonScrollpane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 734, Short.MAX_VALUE)
                .addContainerGap())
        );
        comparisonDialogLayout.setVerticalGroup(
            comparisonDialogLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, comparisonDialogLayout.createSequentialGroup()
                .addContainerGap()
                .add(comparisonScrollpane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 407, Short.MAX_VALUE)
                .addContainerGap())
        );

        fastaCompareDialog.setTitle("Check peptides in Fasta file for uniqueness");
        fastaCompareDialog.setMinimumSize(new java.awt.Dimension(800, 650));

        jPanel4.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        // The FASTA chooser is embedded without its own approve and cancel buttons. Its selection
        // is followed through property changes, and the Filter and close buttons end the dialog.
        fastaFileChooser.setControlButtonsAreShown(false);
        fastaFileChooser.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                fastaFileChooserPropertyChange(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .add(fastaFileChooser, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .add(fastaFileChooser, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 353, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Choosing a header format in the combo box re-runs the preview for the file that is
        // selected.
        regexChooser.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                regexChooserItemStateChanged(evt);
            }
        });

        jLabel13.setText("Fasta file type");

        closeButton.setText("close");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                close(evt);
            }
        });

        filterButton.setText("Filter");
        // Filter starts disabled, and fastaFileChooserPropertyChange enables it once a file is
        // selected.
        filterButton.setEnabled(false);
        filterButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                filterButtonActionPerformed(evt);
            }
        });

        // The preview pane renders HTML, which testRegex builds from the first sequences of the
        // chosen file.
        fastapreview.setContentType("text/html");
        fastapreview.setText("\n");
        fastapreview.setToolTipText("Preview of a sequence using the fasta file type");
        fastaScroller.setViewportView(fastapreview);

        jLabel18.setText("Test preview");

        org.jdesktop.layout.GroupLayout fastaCompareDialogLayout = new org.jdesktop.layout.GroupLayout(fastaCompareDialog.getContentPane());
        fastaCompareDialog.getContentPane().setLayout(fastaCompareDialogLayout);
        fastaCompareDialogLayout.setHorizontalGroup(
            fastaCompareDialogLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(fastaCompareDialogLayout.createSequentialGroup()
                .addContainerGap()
                .add(fastaCompareDialogLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(fastaScroller, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 581, Short.MAX_VALUE)
                    .add(jPanel4, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(fastaCompareDialogLayout.createSequentialGroup()
                        .add(jLabel13)
                        .add(8, 8, 8)
                        .add(regexChooser, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 161, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 223, Short.MAX_VALUE)
                        .add(filterButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(closeButton))
                    .add(fastaCompareDialogLayout.createSequentialGroup()
                        .add(jLabel18)
                        .add(18, 18, 18)
                        .add(regexLabel)))
                .addContainerGap())
        );
        fastaCompareDialogLayout.setVerticalGroup(
            fastaCompareDialogLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(fastaCompareDialogLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(fastaCompareDialogLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(regexChooser, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel13)
                    .add(filterButton)
                    .add(closeButton))
                .add(18, 18, 18)
                .add(fastaCompareDialogLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel18)
                    .add(regexLabel))
                .add(13, 13, 13)
                .add(fastaScroller, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 98, Short.MAX_VALUE)
                .addContainerGap())
        );

        // The progress dialog is modeless. The Runnables queued by update are the only code that
        // shows or hides it.
        progressDialog.setTitle("Progress");
        progressDialog.setLocationByPlatform(true);
        progressDialog.setMinimumSize(new java.awt.Dimension(600, 80));
        progressDialog.setResizable(false);

        org.jdesktop.layout.GroupLayout progressDialogLayout = new org.jdesktop.layout.GroupLayout(progressDialog.getContentPane());
        progressDialog.getContentPane().setLayout(progressDialogLayout);
        progressDialogLayout.setHorizontalGroup(
            progressDialogLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(progressDialogLayout.createSequentialGroup()
                .addContainerGap()
                .add(eventProgressBar, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
                .addContainerGap())
        );
        progressDialogLayout.setVerticalGroup(
            progressDialogLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(progressDialogLayout.createSequentialGroup()
                .addContainerGap()
                .add(eventProgressBar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 30, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Hands the assembled panel, menu bar and status bar to FrameView, which places them in
        // the main frame.
        setComponent(mainPanel);
        setMenuBar(menuBar);
        setStatusBar(statusPanel);
    }

   /**
    * Hides the dialog, stores the factor in conversionFact for doProlineConversion to read, and
    * then converts the selected experiment. A non-numeric entry throws before the conversion
    * starts, after the dialog is already hidden.
    */
   private void startConversionButtonMouseReleased(MouseEvent evt) {
      conversionSettingsDialog.setVisible(false);
      conversionFact = Float.parseFloat(conversionFactorField.getText());
      doProlineConversion();
      
   }

   /**
    * createImportDialog runs first, so whatever the user typed into the column fields replaces the
    * guessed numbers before loadFiles reads them. A non-numeric field stops the handler there with
    * NumberFormatException, which leaves the window open and loads nothing.
    */
   private void loadButtonMouseReleased(MouseEvent evt) {
      //load all MS/MS files

      createImportDialog();
      loadSettingsFrame.setVisible(false);
      loadFiles(file_array);


   }

   /**
    * The dialog is hidden before the factor is parsed, so an unparsable entry leaves it closed and
    * applies nothing.
    */
   private void applyCorrectionFactorMouseReleased(MouseEvent evt) {
      correctionDialog.setVisible(false);
      doCorrectionFactor(Float.parseFloat(correctionFactorField.getText()));
   }

   private void testButtonActionPerformed(ActionEvent evt) {
   }

   private void createImportDialog() {


      // Reads all six column numbers from the text fields into the shared fields that loadFiles
      // uses. Integer.parseInt does not trim, so ' 7' throws NumberFormatException, while '07' is
      // accepted as 7 and written back below as 7.
      proteinNameColNumber = Integer.parseInt(proteinNameInput.getText());
      peptideSeqColNumber = Integer.parseInt(sequenceField.getText());
      peptideModColNumber = Integer.parseInt(modsField.getText());
      peptideSignalAColNumber = Integer.parseInt(areaAfield.getText());
      peptideSignalBColNumber = Integer.parseInt(areaBfield.getText());
      proteinDescriptionColumn = Integer.parseInt(descriptionInput.getText());

      // Needs peptideHeaders from an earlier Open, because each number indexes that array; a
      // number at or beyond its length throws ArrayIndexOutOfBoundsException.
      DefaultTableModel model = new DefaultTableModel();


      // One one-slot array carries each header in turn. DefaultTableModel.addColumn copies the
      // element into the row, so the array can be reused for the next column. The first call sizes
      // the model to one row, and each column then shows the file's header text at the chosen
      // number, for example Sequence under sequence when column 5 holds it.
      String toAdd[] = new String[1];
      toAdd[0] = peptideHeaders[proteinNameColNumber];
      model.addColumn("protein ID", toAdd);
      toAdd[0] = peptideHeaders[peptideSeqColNumber];
      model.addColumn("sequence", toAdd);
      toAdd[0] = peptideHeaders[peptideModColNumber];
      model.addColumn("peptide mods", toAdd);
      toAdd[0] = peptideHeaders[peptideSignalAColNumber];
      model.addColumn("Area/Signal A", toAdd);
      toAdd[0] = peptideHeaders[peptideSignalBColNumber];
      model.addColumn("Area/Signal B", toAdd);
      toAdd[0] = peptideHeaders[proteinDescriptionColumn];
      model.addColumn("Description", toAdd);

      // Writing the parsed numbers back normalizes the fields, so the window shows exactly the
      // numbers loadFiles will use.
      loadTable.setModel(model);
      proteinNameInput.setText(String.valueOf(proteinNameColNumber));
      areaAfield.setText(String.valueOf(peptideSignalAColNumber));
      areaBfield.setText(String.valueOf(peptideSignalBColNumber));
      sequenceField.setText(String.valueOf(peptideSeqColNumber));
      modsField.setText(String.valueOf(peptideModColNumber));
      descriptionInput.setText(String.valueOf(proteinDescriptionColumn));
   }

   /**
    * Test re-parses the typed numbers and refreshes the preview row without loading anything.
    */
   private void testButtonMouseReleased(MouseEvent evt) {
      //check submitted fields

      createImportDialog();

   }

   private void proteinNameInputActionPerformed(ActionEvent evt) {
   }

   private void FileMenuActionPerformed(ActionEvent evt) {
   }

   /**
    * Hides the comparison window. Its table model stays in proteinComparisonTable until the next
    * comparison replaces it.
    */
   private void CloseMouseReleased(MouseEvent evt) {
      comparisonDialog.setVisible(false);
   }

   private void SaveItemMouseReleased(MouseEvent evt) {
   }

   private void plotMenuItemMouseReleased(MouseEvent evt) {
      plotGraph();

   }

   private void CrossExperimentMenuMouseReleased(MouseEvent evt) {
      doCrossExperimentComparison();
   }

   /**
    * Only opens the dialog; the conversion itself runs when the dialog's start button is released.
    */
   private void prolineconverisonMenuItemMouseReleased(MouseEvent evt) {
      conversionSettingsDialog.setVisible(true);
      conversionSettingsDialog.pack();
   }

   private void normalizeMenuItemMouseReleased(MouseEvent evt) {
      normalizeExperiments();
   }

   /**
    * Only opens the dialog; the factor is applied when the dialog's start button is released.
    */
   private void normalizeAgainstFactorMouseReleased(MouseEvent evt) {
      correctionDialog.setVisible(true);
      correctionDialog.pack();



   }

   private void normalizeActiveMenuItemMouseReleased(MouseEvent evt) {
      normalizeActiveExperiment();
   }

   /**
    * Runs alongside the framework's quit action that is bound to the same item, and ends the JVM
    * with status 0.
    */
   private void exitMenuItemActionPerformed(ActionEvent evt) {
      System.exit(0);
   }

   /**
    * Lets the user pick one or more .txt or .msq files, then uses the first file's header row to
    * prefill the load window. All selected files are kept in file_array for loadFiles, but the
    * column numbers come from the first file alone. They fit the other files only if those share
    * its column layout.
    */
   private void LoadMenuActionPerformed(ActionEvent evt) {
      JFileChooser loadFileChooser = new JFileChooser();
      loadFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      loadFileChooser.setMultiSelectionEnabled(true);
      loadFileChooser.setFileFilter(new FileFilter() {

         @Override
         public boolean accept(File f) {
            // Directories pass the filter so the user can navigate into them. Matching is
            // case-sensitive, so a file named FILE.TXT is not listed.
            return f.getName().endsWith(".txt") || f.getName().endsWith(".msq") || f.isDirectory();
         }

         @Override
         public String getDescription() {
            return "tab delimited TXT file or MSQ file (MSQuant)";
         }
      });
      // Set before readPropertiesFile, which chooses the _MSQ property keys by this name, and
      // before loadFiles, which chooses the parser by it.
      useParserName = "MSQuant";
      int userResponse = loadFileChooser.showOpenDialog(this.getFrame());
      if (userResponse == JFileChooser.APPROVE_OPTION) {

         file_array = loadFileChooser.getSelectedFiles();
         // An empty selection ends the handler without showing the load window.
         if (file_array.length < 1) {
            //pass
         } else {
            loadSettingsFrame.setVisible(true);
            loadSettingsFrame.pack();
            // Every option checkbox is cleared, so choices from an earlier load don't carry over
            // into this one.
            addPeptideAreasCHeckBox.setSelected(false);
            PTMinfoCheckbox.setSelected(false);
            peptideReportCheck.setSelected(false);
            useXICcheck.setSelected(false);
            reverseLabel.setSelected(false);
            // A generic file disables these two; an MSQuant file offers them again.
            PTMinfoCheckbox.setEnabled(true);
            useXICcheck.setEnabled(true);
            // Its boolean result is not needed here. With useParserName set to MSQuant, the
            // matched branch, the fallback and the error path all fill all twelve header-name
            // fields, using built-in names wherever the file or a key is missing.
            readPropertiesFile();
            DefaultTableModel model = new DefaultTableModel();
            // A short-lived handler that only reads the first file's header row; the experiment's
            // own handler is created later in loadFiles. The two listeners below also capture DH,
            // so their lookups use this file's header.
            ProtsAndPepsDataHandler DH = new ProtsAndPepsDataHandler();
            DH.setFileName(file_array[0].getAbsolutePath());

            DH.getMSQColumns();
            peptideHeaders = DH.getMSQuantHeader();


            //first check MSQ headers
            peptideSeqColNumber = DH.headerIndex(sequence_header);
            // Column numbers are found by header name, and the names come from readPropertiesFile.
            peptideModColNumber = DH.headerIndex(modification_header);
            peptideSignalAColNumber = DH.headerIndex(signal1_header);

            // The names of the extra intensity columns are fixed here and are not read from the
            // properties file.
            String signal3_header = "Intensity 3";
            String signal4_header = "Intensity 4";
            String signal_colnrs = "";
            // The label text is built in two steps, and the Intensity 3 test overwrites the
            // Intensity 4 text. With both present, the label names both positions, for example
            // Intensity 3 at 12 and Intensity 4 at 13. A header found at column 0 counts as absent
            // in these tests.
            if (DH.headerIndex(signal4_header) > 0) {
               signal_colnrs = signal4_header + " at " + DH.headerIndex(signal4_header);
            }
            if (DH.headerIndex(signal3_header) > 0) {
               signal_colnrs = signal3_header + " at " + DH.headerIndex(signal3_header) + " and " + signal4_header + " at " + DH.headerIndex(signal4_header);
            }
            if (DH.headerIndex(signal2_header) > 0) {
            }
            jLabel21.setText("Multiple signal columns detected: " + signal_colnrs);
            // For signal B the highest-numbered intensity column wins: Intensity 4 if its index is
            // above 0, otherwise Intensity 3, otherwise the configured signal2 header. With
            // Intensity 3 at 12 and no Intensity 4, signal B becomes 12.
            if (DH.headerIndex(signal4_header) > 0) {
               peptideSignalBColNumber = DH.headerIndex(signal4_header);
            } else if (DH.headerIndex(signal3_header) > 0) {
               peptideSignalBColNumber = DH.headerIndex(signal3_header);
            } else {
               peptideSignalBColNumber = DH.headerIndex(signal2_header);
            }

            // The remaining columns use the configured names. loadFiles passes the scan, query,
            // score and PTM numbers on only when they are greater than 0.
            proteinNameColNumber = DH.headerIndex(proteinid_header);
            proteinDescriptionColumn = DH.headerIndex(proteindescription_header);
            ScanNumberColNumber = DH.headerIndex(scannumber_header);
            QueryColNumber = DH.headerIndex(querynumber_header);
            pepScoreColNumber = DH.headerIndex(peptidescore_header);
            PTMpositionColNumber = DH.headerIndex(ptminfo_header);

            if (PTMpositionColNumber > 0) {
               PTMinfoCheckbox.setSelected(false);
            }
            // The listener of an earlier File > Open is removed first, so only this file's DH
            // answers a click.
            useXICcheck.removeMouseListener(xicListener);
            // The listener reads the checkbox on mouse release, after the click has toggled it.
            // When checked, it points signal A at the XIC 1 column and signal B at XIC 4, XIC 3 or
            // XIC 2, in that order of preference. When unchecked, it restores the intensity
            // columns, chosen the same way as above.
            useXICcheck.addMouseListener(xicListener = new java.awt.event.MouseListener() {

               public void mouseClicked(java.awt.event.MouseEvent e) {
               }

               public void mousePressed(java.awt.event.MouseEvent e) {
               }

               public void mouseReleased(java.awt.event.MouseEvent e) {


                  if (useXICcheck.isSelected()) {
                     peptideSignalAColNumber = DH.headerIndex(xic1_header);
                     String xic3_header = "XIC 3 [Da*secs]";
                     String xic4_header = "XIC 4 [Da*secs]";
                     String signal_colnrs = "";
                     if (DH.headerIndex(xic4_header) > 0) {
                        peptideSignalBColNumber = DH.headerIndex(xic4_header);
                     } else if (DH.headerIndex(xic3_header) > 0) {
                        peptideSignalBColNumber = DH.headerIndex(xic3_header);
                     } else {
                        peptideSignalBColNumber = DH.headerIndex(xic2_header);

                     }


                     if (DH.headerIndex(xic4_header) > 0) {
                        signal_colnrs = xic4_header + " at " + DH.headerIndex(xic4_header);
                     }
                     if (DH.headerIndex(xic3_header) > 0) {
                        signal_colnrs = xic3_header + " at " + DH.headerIndex(xic3_header) + " and " + xic4_header + " at " + DH.headerIndex(xic4_header);
                     }
                     if (DH.headerIndex(signal2_header) > 0) {
                     }
                     jLabel21.setText("Multiple XIC columns detected: " + signal_colnrs);
                  } else {
                     peptideSignalAColNumber = DH.headerIndex(signal1_header);
                     String signal3_header = "Intensity 3";
                     String signal4_header = "Intensity 4";
                     if (DH.headerIndex(signal4_header) > 0) {
                        peptideSignalBColNumber = DH.headerIndex(signal4_header);
                     } else if (DH.headerIndex(signal3_header) > 0) {
                        peptideSignalBColNumber = DH.headerIndex(signal3_header);
                     } else {
                        peptideSignalBColNumber = DH.headerIndex(signal2_header);

                     }
                     String signal_colnrs = "";
                     if (DH.headerIndex(signal4_header) > 0) {
                        signal_colnrs = signal4_header + " at " + DH.headerIndex(signal4_header);
                     }
                     if (DH.headerIndex(signal3_header) > 0) {
                        signal_colnrs = signal3_header + " at " + DH.headerIndex(signal3_header) + " and  " + signal4_header + " at " + DH.headerIndex(signal4_header);
                     }
                     if (DH.headerIndex(signal2_header) > 0) {
                     }
                     jLabel21.setText("Multiple signal columns detected: " + signal_colnrs);
                  }
                  // The new A and B numbers go into the text fields before createImportDialog is
                  // called. That method re-parses every field and would otherwise put the old
                  // numbers back.
                  areaAfield.setText(String.valueOf(peptideSignalAColNumber));
                  areaBfield.setText(String.valueOf(peptideSignalBColNumber));
                  createImportDialog();

               }

               public void mouseEntered(java.awt.event.MouseEvent e) {
               }

               public void mouseExited(java.awt.event.MouseEvent e) {
               }
            });
           
            peptideReportCheck.removeMouseListener(peptideReportListener);
            // Replaces the previous peptide-report listener in the same way as for XIC. Unlike the
            // other lookups, these use fixed header names instead of the configured ones.
            peptideReportCheck.addMouseListener(peptideReportListener = new java.awt.event.MouseListener() {

               public void mouseClicked(java.awt.event.MouseEvent e) {
               }

               public void mousePressed(java.awt.event.MouseEvent e) {
               }

               public void mouseReleased(java.awt.event.MouseEvent e) {
                  // In peptide-report mode, the sequence column also serves as the protein ID and
                  // the accession becomes the description. Every lookup uses "Accession number"
                  // with a lowercase n, as the parsers do.
                  if (peptideReportCheck.isSelected()) {
                     proteinNameColNumber = DH.headerIndex("Sequence");
                     peptideSeqColNumber = DH.headerIndex("Sequence");
                     proteinDescriptionColumn = DH.headerIndex("Accession number");
                  } else {
                     proteinNameColNumber = DH.headerIndex("Accession number");
                     peptideSeqColNumber = DH.headerIndex("Sequence");
                     proteinDescriptionColumn = DH.headerIndex("Description");
                  }
                  // The fields are updated before createImportDialog for the same reason as in the
                  // XIC listener: it reads every number back from the text fields.
                  proteinNameInput.setText(String.valueOf(proteinNameColNumber));
                  sequenceField.setText(String.valueOf(peptideSeqColNumber));
                  descriptionInput.setText(String.valueOf(proteinDescriptionColumn));
                  createImportDialog();

               }

               public void mouseEntered(java.awt.event.MouseEvent e) {
               }

               public void mouseExited(java.awt.event.MouseEvent e) {
               }
            });
            // Builds the first one-row preview the same way createImportDialog does, but from the
            // guessed numbers instead of typed text.
            String toAdd[] = new String[1];
            toAdd[0] = peptideHeaders[proteinNameColNumber];
            model.addColumn("protein ID", toAdd);
            toAdd[0] = peptideHeaders[peptideSeqColNumber];
            model.addColumn("sequence", toAdd);
            toAdd[0] = peptideHeaders[peptideModColNumber];
            model.addColumn("peptide mods", toAdd);
            toAdd[0] = peptideHeaders[peptideSignalAColNumber];
            model.addColumn("Area/Signal A", toAdd);
            toAdd[0] = peptideHeaders[peptideSignalBColNumber];
            model.addColumn("Area/Signal B", toAdd);
            toAdd[0] = peptideHeaders[proteinDescriptionColumn];
            model.addColumn("Description", toAdd);

            loadTable.setModel(model);
            proteinNameInput.setText(String.valueOf(proteinNameColNumber));
            areaAfield.setText(String.valueOf(peptideSignalAColNumber));
            areaBfield.setText(String.valueOf(peptideSignalBColNumber));
            sequenceField.setText(String.valueOf(peptideSeqColNumber));
            modsField.setText(String.valueOf(peptideModColNumber));
            descriptionInput.setText(String.valueOf(proteinDescriptionColumn));



         }
      }
   }

   /**
    * Prepares and shows the FASTA uniqueness dialog. Filling the combo box fires a selection event
    * that runs testRegex, which shows No file selected until a file is chosen.
    */
   private void fastaPeptidetestMenuItemActionPerformed(ActionEvent evt) {

      FastaHeaderRegexes reg = FastaHeaderRegexes.getInstance();

      // The list is emptied first, so each description is offered once however often the dialog
      // opens.
      regexChooser.removeAllItems();
      for (String description : reg.getDescriptions()) {
         regexChooser.addItem(description);
      }
      // The filter is replaced each time the dialog opens. It matches the .fa or .fasta suffix
      // case-sensitively and keeps directories visible for navigation.
      fastaFileChooser.setFileFilter(new FileFilter() {

         @Override
         public boolean accept(File pathname
         ) {
            boolean fa = pathname.getName()
                    .endsWith(".fa");
            boolean fasta = pathname.getName()
                    .endsWith(".fasta");
            boolean dir = pathname.isDirectory();
            return fa || fasta || dir;
         }

         @Override
         public String getDescription() {
            return "Fasta file (*.fa, *.fasta)";
         }
      });
      // The dialog is application-modal, so setVisible blocks this handler and input to other
      // windows until close or Filter hides the dialog.
      fastaCompareDialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      fastaCompareDialog.setVisible(
              true);
   }

   private void close(ActionEvent evt) {
      fastaCompareDialog.setVisible(false);
   }

   /**
    * Runs only when a file is selected. The dialog is hidden first, which lets the blocked
    * setVisible call return. update is then called directly with a ProcessPreparingEvent, so the
    * progress dialog appears in indeterminate mode before the check begins.
    */
   private void filterButtonActionPerformed(ActionEvent evt) {
      if (fastaFileChooser.getSelectedFile()
              != null) {
         fastaCompareDialog.setVisible(false);

         try {
            update(null, new ProcessPreparingEvent());

            //TODO it ought not to fail if no experement is selected
            int activeExp = TopTabPane.getSelectedIndex();
            // The check works on the selected tab's handler, and this view receives progress as
            // the checker's observer. On a ProcessingFinishedEvent, update refreshes the selected
            // tab's table.
            ProtsAndPepsDataHandler dataHandler = experiments.get(activeExp);
            FastaHeaderRegexes regexes = FastaHeaderRegexes.getInstance();
            FastaChecker checker = new FastaChecker();
            checker.setObserver(this);
            // The combo box description is turned back into its regex through FastaHeaderRegexes.
            // The checker gets the same header pattern that the preview uses.
            checker.check(dataHandler, fastaFileChooser.getSelectedFile(), regexes.getRegex((String) regexChooser.getSelectedItem()));
         } catch (FileNotFoundException ex) {
            Logger.getLogger(StatQuantGuiView.class.getName()).log(Level.SEVERE, null, ex);
         } catch (IOException ex) {
            Logger.getLogger(StatQuantGuiView.class.getName()).log(Level.SEVERE, null, ex);
         }
      }
   }

   /**
    * Rebuilds one experiment's protein table from its handler and gives it to the panel at the
    * same tab index. This relies on experiments and TopTabPane staying aligned by index.
    */
   private void updateTable(int number) {
      ProtsAndPepsDataHandler handler = experiments.get(number);
      ExperimentPanel jTT = (ExperimentPanel) TopTabPane.getComponentAt(number);
      DefaultTableModel newModel = makeTable(handler);
      jTT.setDTM(newModel);
   }

   /**
    * Refreshes whichever tab is selected at the moment it runs.
    */
   private void updateTable() {
      updateTable(TopTabPane.getSelectedIndex());
   }

   private void fastaFileChooserPropertyChange(PropertyChangeEvent evt) {

      // Only the selection-change event matters, and other chooser properties such as directory
      // changes are ignored. A cleared selection disables Filter again, and the preview is rerun
      // with the format currently chosen.
      if (evt.getPropertyName()
              .equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)) {
         filterButton.setEnabled(evt.getNewValue()
                 != null);
         String regex = (String) regexChooser.getSelectedItem();
         testRegex(regex);
      }
   }

   private void regexChooserItemStateChanged(ItemEvent evt) {
      //on changes
      if (evt.getStateChange()
              == ItemEvent.SELECTED) {
         // JComboBox fires a DESELECTED event for the old item and a SELECTED event for the new
         // one. Acting only on SELECTED runs the preview once per change.
         testRegex((String) evt.getItem());
      }
   }

   /**
    * Shows the first sequences of the selected FASTA file parsed with the named header pattern, so
    * the user can check how identifiers and descriptions come out before filtering. The label
    * shows the raw regex.
    */
   private void testRegex(String regexName) {
      if (fastaFileChooser.getSelectedFile()
              != null) {
         FastaParser parser = null;
         try {
            FastaHeaderRegexes reg = FastaHeaderRegexes.getInstance();

            parser = new FastaParser(fastaFileChooser.getSelectedFile());
            parser.setTitlePattern(reg.getRegex(regexName));
            regexLabel.setText(reg.getRegex(regexName));
            StringBuilder preview = new StringBuilder();
            int count = 0;
            // At most 10 entries are previewed. A null from getSequence means the file has ended,
            // which adds an end marker and stops the loop early.
            while (count < 10) {
               FastaSequence seq = parser.getSequence(50);
               if (seq
                       != null) {
                  StringBuilder formattedSeq = new StringBuilder();
                  String origseq = seq.getSequence();
                  // Wraps the residues into 50-character lines and clamps the last slice to the
                  // end of the string. For example, a 120-residue sequence gives slices 0 to 50,
                  // 50 to 100 and 100 to 120.
                  for (int strcount = 0; strcount < seq.getSequence().length(); strcount = strcount + 50) {
                     formattedSeq.append("  " + origseq.substring(strcount, strcount + 50 > origseq.length() ? origseq.length() : strcount + 50) + '\n');
                  }

                  // Each entry becomes an h2 identifier, a blue description paragraph and the
                  // wrapped residues in a pre block, followed by a rule.
                  preview.append(new StringBuilder().append("<h2>")
                          .append(seq.getIdentifier())
                          .append("</h2>")
                          .append("<p style='margin-top: 0px; color:blue;'>")
                          .append(seq.getDescription())
                          .append("</p>")
                          .append("<p><pre>")
                          .append(formattedSeq.toString())
                          .append("</pre></p><hr/>")
                          .toString());

                  count++;
               } else {
                  preview.append("<hr/><h3 style='color:gray'>--End of file--</h3>");
                  break;
               }
            }
            fastapreview.setText(preview.toString());
            // Moving the caret to the start scrolls the pane back to the first entry, instead of
            // leaving it at the end of the inserted text.
            fastapreview.setCaretPosition(0);
         } catch (FileNotFoundException ex) {
            // An unreadable file replaces the whole preview with a red error heading.
            fastapreview.setText("<h1 style='color:red'>File not found</h1>");
         } catch (IOException ex) {
            fastapreview.setText("<h1 style='color:red'>File i/o error</h1>");
         } finally {
            // The parser is closed whether or not reading failed. If closing fails, the preview is
            // overwritten with its own error heading.
            try {
               if (parser
                       != null) {
                  parser.close();

               }
            } catch (IOException ex) {
               fastapreview.setText("<h1 style='color:red'>File close error</h1>");
            }
         }

      } else {
         fastapreview.setText("<h1>No file selected</h1>");
      }
   }

   /**
    * Writes saveTotalReport of the selected experiment to the chosen path. Any chooser result
    * other than cancel goes ahead, and a FileNotFoundException is only logged.
    */
   private void SaveReportItemMouseReleased(MouseEvent evt) {
      JFileChooser saveReportFileDialog = new JFileChooser();
      int returnval = saveReportFileDialog.showSaveDialog(SaveReportItem);
      if (returnval != JFileChooser.CANCEL_OPTION) {
         File saveFile = saveReportFileDialog.getSelectedFile();
         int activeExp = TopTabPane.getSelectedIndex();
         ProtsAndPepsDataHandler dataHandler = experiments.get(activeExp);
         try {
            dataHandler.saveTotalReport(saveFile.getAbsolutePath());
         } catch (FileNotFoundException ex) {
            Logger.getLogger(StatQuantGuiView.class.getName()).log(Level.SEVERE, null, ex);
         }

      }

   }

   private void expNameFieldActionPerformed(ActionEvent evt) {
   }

   /**
    * Toggles between two states kept on the handler. When the flag is not set,
    * selectOrUnselectUniquePeptides(false) is called and the flag is set; the next call passes
    * true and clears it. The tab's table is rebuilt afterwards so the change shows.
    */
   private void selectUnselectUniqueMenuItemMouseReleased(MouseEvent evt) {
      if (experiments.get(this.TopTabPane.getSelectedIndex()).isFilteredForUniqueness_show() != true) {
         experiments.get(this.TopTabPane.getSelectedIndex()).selectOrUnselectUniquePeptides(false);
         experiments.get(this.TopTabPane.getSelectedIndex()).setFilteredForUniqueness_show(true);
      } else {
         experiments.get(this.TopTabPane.getSelectedIndex()).selectOrUnselectUniquePeptides(true);
         experiments.get(this.TopTabPane.getSelectedIndex()).setFilteredForUniqueness_show(false);
      }

      updateTable(this.TopTabPane.getSelectedIndex());

   }

   /**
    * Runs repeated outlier passes on the selected experiment; see doOutlierDetection.
    */
   private void selectOutlierDetectionMenuItemMouseReleased(MouseEvent evt) {
      doOutlierDetection();
   }

   /**
    * Counterpart of the MSQuant Open for generic tab-delimited files. Header names come from the
    * _Generic keys of the properties file when it can be read, and from fixed defaults otherwise.
    * The XIC and PTM options are disabled.
    */
   private void LoadGenericMenuMouseReleased(MouseEvent evt) {
      JFileChooser loadGenericFileChooser = new JFileChooser();
      loadGenericFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      loadGenericFileChooser.setMultiSelectionEnabled(true);
      loadGenericFileChooser.setFileFilter(new FileFilter() {

         @Override
         public boolean accept(File f) {
            return f.getName().endsWith(".txt") || f.getName().endsWith(".msq") || f.isDirectory();
         }

         @Override
         public String getDescription() {
            return "tab delimited TXT file or MSQ file (MSQuant)";
         }
      });
      useParserName = "Generic";
      // The chooser's result is not checked. When no file is selected the array is empty, and the
      // window shown just below is hidden again.
      loadGenericFileChooser.showOpenDialog(this.getFrame());
      file_array = loadGenericFileChooser.getSelectedFiles();
      loadSettingsFrame.setVisible(true);
      loadSettingsFrame.pack();
      addPeptideAreasCHeckBox.setSelected(false);
      PTMinfoCheckbox.setSelected(false);
      peptideReportCheck.setSelected(false);
      useXICcheck.setSelected(false);
      reverseLabel.setSelected(false);
      if (file_array.length < 1) {
         loadSettingsFrame.setVisible(false);
      } else {


         DefaultTableModel model = new DefaultTableModel();
         ProtsAndPepsDataHandler DH = new ProtsAndPepsDataHandler();
         DH.setFileName(file_array[0].getAbsolutePath());

         DH.getGenericColumns();

         // Unlike the MSQuant path, this one uses the result: true means the _Generic names were
         // read, and false means the fixed default names in the else branch are used.
         if (readPropertiesFile()) {
            System.out.println("Using properties file");
            peptideHeaders = DH.getGenericHeader();
            peptideSeqColNumber = DH.headerIndex(sequence_header);
            peptideModColNumber = DH.headerIndex(modification_header);
            peptideSignalAColNumber = DH.headerIndex(signal1_header);

            peptideSignalBColNumber = DH.headerIndex(signal2_header);



            proteinNameColNumber = DH.headerIndex(proteinid_header);
            proteinDescriptionColumn = DH.headerIndex(proteindescription_header);
            ScanNumberColNumber = DH.headerIndex(scannumber_header);
            QueryColNumber = DH.headerIndex(querynumber_header);

         } else {
            peptideHeaders = DH.getGenericHeader();
            System.out.println("no properties from file are used, using default generics");
            pepScoreColNumber = DH.headerIndex("Score");
            peptideSeqColNumber = DH.headerIndex("Sequence");
            peptideModColNumber = DH.headerIndex("Modifications");
            peptideSignalAColNumber = DH.headerIndex("Intensity 1");

            peptideSignalBColNumber = DH.headerIndex("Intensity 2");



            proteinNameColNumber = DH.headerIndex("Accession number");
            proteinDescriptionColumn = DH.headerIndex("Description");
            // Zero marks these columns as absent, because loadFiles passes them on only when they
            // are greater than 0.
            ScanNumberColNumber = 0;
            QueryColNumber = 0;
            pepScoreColNumber = DH.headerIndex("Score");

         }
         // PTM not yet used
         PTMpositionColNumber = 0;


         // With the position forced to 0, the PTM checkbox is disabled for generic files.
         if (PTMpositionColNumber > 0) {
            PTMinfoCheckbox.setSelected(false);
         } else {
            PTMinfoCheckbox.setEnabled(false);
         }
         // XIC columns are not offered for generic files, so the XIC listener of an earlier
         // MSQuant file is removed and none is added here.
         useXICcheck.setEnabled(false);
         useXICcheck.removeMouseListener(xicListener);
         peptideReportCheck.removeMouseListener(peptideReportListener);
         // The same peptide-report switch as for MSQuant files, bound through DH to this file's
         // header.
         peptideReportCheck.addMouseListener(peptideReportListener = new java.awt.event.MouseListener() {

            public void mouseClicked(java.awt.event.MouseEvent e) {
            }

            public void mousePressed(java.awt.event.MouseEvent e) {
            }

            public void mouseReleased(java.awt.event.MouseEvent e) {
               if (peptideReportCheck.isSelected()) {
                  proteinNameColNumber = DH.headerIndex("Sequence");
                  peptideSeqColNumber = DH.headerIndex("Sequence");
                  proteinDescriptionColumn = DH.headerIndex("Accession number");
               } else {
                  proteinNameColNumber = DH.headerIndex("Accession number");
                  peptideSeqColNumber = DH.headerIndex("Sequence");
                  proteinDescriptionColumn = DH.headerIndex("Description");
               }
               proteinNameInput.setText(String.valueOf(proteinNameColNumber));
               sequenceField.setText(String.valueOf(peptideSeqColNumber));
               descriptionInput.setText(String.valueOf(proteinDescriptionColumn));
               createImportDialog();

            }

            public void mouseEntered(java.awt.event.MouseEvent e) {
            }

            public void mouseExited(java.awt.event.MouseEvent e) {
            }
         });
         // Builds the first one-row preview from the guessed numbers, as the MSQuant handler does.
         String toAdd[] = new String[1];
         toAdd[0] = peptideHeaders[proteinNameColNumber];
         model.addColumn("protein ID", toAdd);
         toAdd[0] = peptideHeaders[peptideSeqColNumber];
         model.addColumn("sequence", toAdd);
         toAdd[0] = peptideHeaders[peptideModColNumber];
         model.addColumn("peptide mods", toAdd);
         toAdd[0] = peptideHeaders[peptideSignalAColNumber];
         model.addColumn("Area/Signal A", toAdd);
         toAdd[0] = peptideHeaders[peptideSignalBColNumber];
         model.addColumn("Area/Signal B", toAdd);
         toAdd[0] = peptideHeaders[proteinDescriptionColumn];
         model.addColumn("Description", toAdd);

         loadTable.setModel(model);
         proteinNameInput.setText(String.valueOf(proteinNameColNumber));
         areaAfield.setText(String.valueOf(peptideSignalAColNumber));
         areaBfield.setText(String.valueOf(peptideSignalBColNumber));
         sequenceField.setText(String.valueOf(peptideSeqColNumber));
         modsField.setText(String.valueOf(peptideModColNumber));
         descriptionInput.setText(String.valueOf(proteinDescriptionColumn));



      }
   }

   /**
    * Saves the selected tab's protein table as tab-separated text through saveActivePeptideTable,
    * without adding any extension to the chosen name.
    */
   private void SaveTabActionPerformed(ActionEvent evt) {
      JFileChooser saveTabFileChooser = new JFileChooser();
      int returnval = saveTabFileChooser.showSaveDialog(SaveMenuItem);
      if (returnval != JFileChooser.CANCEL_OPTION) {
         File saveFile = saveTabFileChooser.getSelectedFile();
         saveActivePeptideTable(saveFile.getAbsolutePath());
      }
   }

   /**
    * Shows the splash screen as the About window.
    */
   private void AboutActionPerformed(ActionEvent evt) {
      SplashScreen splash = new SplashScreen(true);
      splash.setVisible(true);
   }

   /**
    * Saves the table shown in the comparison dialog and adds .txt when the name lacks it, so
    * results.csv becomes results.csv.txt.
    */
   private void SaveItemActionPerformed(ActionEvent evt) {
      JFileChooser saveFileChooser = new JFileChooser();
      int returnval = saveFileChooser.showSaveDialog(SaveItem);
      if (returnval == JFileChooser.APPROVE_OPTION) {
         File savefile = saveFileChooser.getSelectedFile();
         String file = savefile.getAbsolutePath();
         if (!file.endsWith(".txt")) {
            file = file + ".txt";
         }
         DefaultTableModel newTablemodel = (DefaultTableModel) proteinComparisonTable.getModel();
         try {
            FileOutputStream out = new FileOutputStream(file);
            PrintStream p = new PrintStream(out);
            //write new table
            Vector data = newTablemodel.getDataVector();
            // Writes a header line, then one line per row. Every cell, the last included, is
            // followed by a tab, and null cells are left empty, so a row P1, null, 0.5 is written
            // as P1, tab, tab, 0.5, tab.
            int colnumbers = newTablemodel.getColumnCount();
            int rownumbers = newTablemodel.getRowCount();
            int colcount = 0;
            int rowcount = 0;
            //print colheaders
            for (colcount = 0; colcount < colnumbers; colcount++) {
               p.print(newTablemodel.getColumnName(colcount));
               p.print("\t");
            }
            p.println();
            for (rowcount = 0; rowcount < rownumbers; rowcount++) {
               for (colcount = 0; colcount < colnumbers; colcount++) {
                  if (((Vector) data.get(rowcount)).get(colcount) == null) {
                     p.print("\t");

                  } else {
                     p.print(((Vector) data.get(rowcount)).get(colcount));
                     p.print("\t");
                  }
               }
               p.println();
            }
            p.close();

         } catch (Exception e) {
            System.err.println("Error writing to file");
            // Any failure while writing, including an unwritable path, is reported in a message
            // box over the comparison dialog.
            JOptionPane.showMessageDialog(comparisonDialog, "Error writing to file");
         }
      }
   }

   /**
    * Removes the selected tab and its handler at the same index, so the two stay aligned.
    */
   private void closeMenuItemActionPerformed(ActionEvent evt) {
      removeCurrentExperiment();
   }

   private void toolsMenuActionPerformed(ActionEvent evt) {
   }

   /**
    * Widgets created by initComponents. The ones read outside the layout code are the column text
    * fields, the option checkboxes, the two tab panes and the dialogs.
    */
   private javax.swing.JTabbedPane BottomTabPane;
   private javax.swing.JMenuItem Close;
   private javax.swing.JMenuItem CrossExperimentMenu;
   private javax.swing.JMenu FileMenu;
   private javax.swing.JMenuItem LoadGenericMenu;
   private javax.swing.JMenuItem LoadMenu;
   private javax.swing.JCheckBox PTMinfoCheckbox;
   private javax.swing.JMenuItem SaveItem;
   private javax.swing.JMenuItem SaveMenuItem;
   private javax.swing.JMenuItem SaveReportItem;
   private javax.swing.JTabbedPane TopTabPane;
   private javax.swing.JCheckBox addPeptideAreasCHeckBox;
   private javax.swing.JButton applyCorrectionFactor;
   private javax.swing.JTextField areaAfield;
   private javax.swing.JTextField areaBfield;
   private javax.swing.JButton closeButton;
   private javax.swing.JMenuItem closeMenuItem;
   private javax.swing.JDialog comparisonDialog;
   private javax.swing.JScrollPane comparisonScrollpane;
   private javax.swing.JTextArea conversionFactor;
   private javax.swing.JTextField conversionFactorField;
   private javax.swing.JDialog conversionSettingsDialog;
   private javax.swing.JDialog correctionDialog;
   private javax.swing.JTextField correctionFactorField;
   private javax.swing.JTextField descriptionInput;
   private javax.swing.JProgressBar eventProgressBar;
   private javax.swing.JTextField expNameField;
   private javax.swing.JMenuItem exportExcelTab;
   private javax.swing.JMenuItem exportExcelTabPeps;
   private javax.swing.JMenu exportMenu;
   private javax.swing.JDialog fastaCompareDialog;
   private javax.swing.JFileChooser fastaFileChooser;
   private javax.swing.JMenuItem fastaPeptidetestMenuItem;
   private javax.swing.JScrollPane fastaScroller;
   private javax.swing.JTextPane fastapreview;
   private javax.swing.JButton filterButton;
   private javax.swing.JMenu helpMenu;
   private javax.swing.JButton jButton1;
   private javax.swing.JButton jButton2;
   private javax.swing.JLabel jLabel1;
   private javax.swing.JLabel jLabel10;
   private javax.swing.JLabel jLabel11;
   private javax.swing.JLabel jLabel12;
   private javax.swing.JLabel jLabel13;
   private javax.swing.JLabel jLabel14;
   private javax.swing.JLabel jLabel15;
   private javax.swing.JLabel jLabel16;
   private javax.swing.JLabel jLabel17;
   private javax.swing.JLabel jLabel18;
   private javax.swing.JLabel jLabel19;
   private javax.swing.JLabel jLabel2;
   private javax.swing.JLabel jLabel20;
   private javax.swing.JLabel jLabel21;
   private javax.swing.JLabel jLabel3;
   private javax.swing.JLabel jLabel4;
   private javax.swing.JLabel jLabel5;
   private javax.swing.JLabel jLabel6;
   private javax.swing.JLabel jLabel7;
   private javax.swing.JLabel jLabel8;
   private javax.swing.JLabel jLabel9;
   private javax.swing.JMenuBar jMenuBar2;
   private javax.swing.JMenuItem jMenuItem1;
   private javax.swing.JMenuItem jMenuItem2;
   private javax.swing.JPanel jPanel1;
   private javax.swing.JPanel jPanel3;
   private javax.swing.JPanel jPanel4;
   private javax.swing.JPanel jPanel5;
   private javax.swing.JPanel jPanel6;
   private javax.swing.JScrollPane jScrollPane1;
   private javax.swing.JScrollPane jScrollPane3;
   private javax.swing.JSeparator jSeparator1;
   private javax.swing.JSeparator jSeparator2;
   private javax.swing.JSeparator jSeparator3;
   private javax.swing.JSeparator jSeparator4;
   private javax.swing.JSeparator jSeparator5;
   private javax.swing.JSplitPane jSplitPane1;
   private javax.swing.JTextPane jTextPane1;
   private javax.swing.JButton loadButton;
   private javax.swing.JScrollPane loadScrollPane;
   private javax.swing.JFrame loadSettingsFrame;
   private javax.swing.JTable loadTable;
   private javax.swing.JPanel mainPanel;
   private javax.swing.JMenuBar menuBar;
   private javax.swing.JTextField modsField;
   private javax.swing.JMenuItem normalizeActiveMenuItem;
   private javax.swing.JMenuItem normalizeAgainstFactor;
   private javax.swing.JMenuItem normalizeMenuItem;
   private javax.swing.JPanel peptidePanel;
   private javax.swing.JCheckBox peptideReportCheck;
   private javax.swing.JTable peptideTable;
   private javax.swing.JScrollPane peptideTableScroller;
   private javax.swing.JMenuItem plotMenuItem;
   private javax.swing.JProgressBar progressBar;
   private javax.swing.JDialog progressDialog;
   private javax.swing.JMenuItem prolineconverisonMenuItem;
   private javax.swing.JTable proteinComparisonTable;
   private javax.swing.JTextField proteinNameInput;
   private javax.swing.JLabel proteinTextField;
   private javax.swing.JComboBox regexChooser;
   private javax.swing.JLabel regexLabel;
   private javax.swing.JCheckBox reverseLabel;
   private javax.swing.JMenuItem selectOutlierDetectionMenuItem;
   private javax.swing.JMenuItem selectUnselectUniqueMenuItem;
   private javax.swing.JTextField sequenceField;
   private javax.swing.JButton startConversionButton;
   private javax.swing.JLabel statusAnimationLabel;
   private javax.swing.JLabel statusMessageLabel;
   private javax.swing.JPanel statusPanel;
   private javax.swing.JButton testButton;
   private javax.swing.JMenu toolsMenu;
   private javax.swing.JCheckBox useXICcheck;
   /**
    * Both timers and the idle icon are assigned once, in the constructor.
    */
   private final Timer messageTimer;
   private final Timer busyIconTimer;
   private final Icon idleIcon;
   /**
    * The animation has 15 frames, and the constructor loads one icon into each slot.
    */
   private final Icon[] busyIcons = new Icon[15];
   private int busyIconIndex = 0;
   /**
    * Holds the handler that a Process action is working on; each such action reassigns it from
    * experiments before using it.
    */
   private ProtsAndPepsDataHandler PPDH = new ProtsAndPepsDataHandler();
   private JDialog aboutBox;
   /**
    * One handler per loaded experiment, in tab order, so index i here belongs to tab i of
    * TopTabPane. loadFiles appends to both, and removeCurrentExperiment removes from both.
    */
   private ArrayList<ProtsAndPepsDataHandler> experiments = new ArrayList<ProtsAndPepsDataHandler>();
   /**
    * Files chosen by the last Open, read when Load is pressed.
    */
   private File[] file_array;
   /**
    * Zero-based column numbers, set by the Open handlers and the load window and read by
    * loadFiles. For the scan, query, score and PTM columns, 0 means the column is not used.
    */
   private int peptideSeqColNumber = 0;
   private int peptideModColNumber = 0;
   private int peptideSignalAColNumber = 0;
   private int peptideSignalBColNumber = 0;
   private int proteinNameColNumber = 0;
   private int proteinDescriptionColumn = 0;
   private int PTMpositionColNumber = 0;
   private int ScanNumberColNumber = 0;
   private int QueryColNumber = 0;
   private int pepScoreColNumber = 0;
   /**
    * Header names to search for in the file. readPropertiesFile or setColumnHeaderNames fills them
    * before each lookup.
    */
   private String proteinid_header = "";
   private String proteindescription_header = "";
   private String sequence_header = "";
   private String modification_header = "";
   private String signal1_header = "";
   private String signal2_header = "";
   private String xic1_header = "";
   private String xic2_header = "";
   private String ptminfo_header = "";
   private String scannumber_header = "";
   private String querynumber_header = "";
   private String peptidescore_header = "";
   /**
    * Header row of the first file from the last Open; the column numbers index into it.
    */
   private String[] peptideHeaders;
   /**
    * Factor typed in the proline conversion dialog, read by doProlineConversion.
    */
   private float conversionFact = 0;
   private ArrayList<Boolean> expHasPconversion = new ArrayList<Boolean>();
   /**
    * Either MSQuant or Generic, set by the Open handlers. It chooses the property keys in
    * readPropertiesFile and the parser in loadFiles.
    */
   private String useParserName = "Generic";
   // The load window's listeners for the file opened last; each Open replaces them.
   private java.awt.event.MouseListener xicListener;
   private java.awt.event.MouseListener peptideReportListener;

// here we read the settings from the file

   private boolean readPropertiesFile() {
      // Reads StatQuant.properties from the working directory and sets the header-name fields for
      // the current useParserName. Returns true when the file was read and the parser name
      // matched; otherwise it falls back to setColumnHeaderNames and returns false.
      Properties properties = new Properties();
      try {
         FileInputStream propertiesStream = new FileInputStream("StatQuant.properties");
         properties.load(propertiesStream);
         propertiesStream.close();
         // Prints every key and value to standard output as a record of the settings in use.
         Iterator it = properties.keySet().iterator();
         while (it.hasNext()) {
            String name = it.next().toString();
            System.out.println(name + " " + properties.get(name));

         }
         statusMessageLabel.setText("Properties file read");
         if (useParserName.equals("MSQuant")) {

            statusMessageLabel.setText("Properties for MSQuant read");

            // Each header name falls back to its default when its key is absent, so a properties
            // file need only list the names that differ.
            proteinid_header = properties.getProperty("proteinid_MSQ", "Accession number");
            proteindescription_header = properties.getProperty("proteindescription_MSQ", "Description");
            sequence_header = properties.getProperty("sequence_MSQ", "Sequence");
            modification_header = properties.getProperty("modification_MSQ", "Modifications");
            signal1_header = properties.getProperty("signal1_MSQ", "Intensity 1");
            signal2_header = properties.getProperty("signal2_MSQ", "Intensity 2");
            xic1_header = properties.getProperty("xic1_MSQ", "XIC 1 [Da*secs]");
            xic2_header = properties.getProperty("xic2_MSQ", "XIC 2 [Da*secs]");
            ptminfo_header = properties.getProperty("ptminfo_MSQ", "Checked PTM info");
            scannumber_header = properties.getProperty("scannumber_MSQ", "Raw file path");
            querynumber_header = properties.getProperty("querynumber_MSQ", "Query number");
            peptidescore_header = properties.getProperty("peptidescore_MSQ", "Score");
            return true;

         } else {

            if (useParserName.equals("Generic")) {
               statusMessageLabel.setText("Properties for Generic read");

               // The Generic keys have no PTM entry, so ptminfo_header keeps its previous value on
               // this path.
               proteinid_header = properties.getProperty("proteinid_Generic", "Accession number");
               proteindescription_header = properties.getProperty("proteindescription_Generic", "Description");
               sequence_header = properties.getProperty("sequence_Generic", "Sequence");
               modification_header = properties.getProperty("modification_Generic", "Modifications");
               signal1_header = properties.getProperty("signal1_Generic", "Intensity 1");
               signal2_header = properties.getProperty("signal2_Generic", "Intensity 2");
               xic1_header = properties.getProperty("xic1_Generic", "XIC 1 [Da*secs]");
               xic2_header = properties.getProperty("xic2_Generic", "XIC 2 [Da*secs]");
               scannumber_header = properties.getProperty("scannumber_Generic", "Raw file path");
               querynumber_header = properties.getProperty("querynumber_Generic", "Query number");
               peptidescore_header = properties.getProperty("peptidescore_Generic", "Score");
               return true;

            } else {
               setColumnHeaderNames();

               statusMessageLabel.setText("Cannot find properties, useing default columns");
               return false;
            }
         }
      } catch (IOException e) {
         // On a missing or unreadable file, the label ends up showing the exception's message
         // because the second setText replaces the first, and the default names are used.
         System.out.println("Cannot open properties file");
         statusMessageLabel.setText("Cannot open properties file");
         statusMessageLabel.setText(e.getMessage());
         setColumnHeaderNames();

         return false;
      }



   }

   private void writePropertiesFile() {
   }

   /**
    * Default header names, the same values readPropertiesFile uses for absent keys.
    */
   private void setColumnHeaderNames() {
      proteinid_header = "Accession number";
      proteindescription_header = "Description";
      sequence_header = "Sequence";
      modification_header = "Modifications";
      signal1_header = "Intensity 1";
      signal2_header = "Intensity 2";
      xic1_header = "XIC 1 [Da*secs]";
      xic2_header = "XIC 2 [Da*secs]";
      ptminfo_header = "Checked PTM info";
      scannumber_header = "Raw file path";
      querynumber_header = "Query number";
      peptidescore_header = "Score";

   }

   /**
    * Applies the typed factor to the selected experiment's log ratios through its handler,
    * rebuilds the table and appends the median the handler returns to the tab title. Each call
    * adds another suffix, so a tab corrected twice shows two medians.
    */
   private void doCorrectionFactor(float factor) {
      int activeExp = TopTabPane.getSelectedIndex();
      PPDH = experiments.get(activeExp);
      statusMessageLabel.setText("Normalizing experiment against a factor");
      float oldMedian = PPDH.normalizeLogRatiosAgainstFactor(factor);
      DefaultTableModel dTM = makeTable(PPDH);
      ExperimentPanel jTT = (ExperimentPanel) TopTabPane.getComponentAt(activeExp);
      TopTabPane.setTitleAt(activeExp, TopTabPane.getTitleAt(activeExp) + "  Median:" + Float.toString(oldMedian));
      jTT.setDTM(dTM);

      // Experiment numbers in this message are one-based, so index 0 is shown as experiment 1.
      this.statusMessageLabel.setText("Median for experiment " + (activeExp + 1) + " =" + String.valueOf(oldMedian));
   }

   private void removeCurrentExperiment() {
      // TopTabPane.remove shifts later tabs left, and ArrayList.remove shifts later handlers the
      // same way, so the indices still match afterwards.
      int number = this.TopTabPane.getSelectedIndex();
      this.TopTabPane.remove(number);
      this.experiments.remove(number);
   }

   /**
    * Creates one handler for all selected files, sets the column numbers and options on it, and
    * runs the parser once per file, so several files are merged into one experiment. The handler
    * is appended to experiments before parsing and its tab is added last, which keeps index i of
    * both in step.
    */
   private void loadFiles(File[] files) {
      if (files.length < 1) {
         this.statusMessageLabel.setText("You have not selected a file..");
      } else {
         int experimentNumbers = this.experiments.size();

         this.experiments.add(experimentNumbers, new ProtsAndPepsDataHandler());
         // Reverse label swaps the two signal columns: with A at 7 and B at 9, A becomes 9 and B
         // becomes 7. The Load button re-parses the text fields before each call, so the swap does
         // not build up across loads.
         if (this.reverseLabel.isSelected()) {
            int Sig1 = this.peptideSignalAColNumber;
            int Sig2 = this.peptideSignalBColNumber;
            this.peptideSignalAColNumber = Sig2;
            this.peptideSignalBColNumber = Sig1;
         }
         // The Add peptide areas option maps to setUseUniquePeptidesOnly(true) on the handler.
         if (addPeptideAreasCHeckBox.isSelected()) {
            experiments.get(experimentNumbers).setUseUniquePeptidesOnly(true);
         }
         for (int t = 0; t < files.length; t++) {
            this.statusMessageLabel.setText("Loading: " + files[t].getAbsolutePath());
            // Each file's path is set on the same handler before its parser runs, and the column
            // settings are repeated for each file with the same values.
            this.experiments.get(experimentNumbers).setFileName(files[t].getAbsolutePath());
            if (this.PTMinfoCheckbox.isSelected()) {
               this.experiments.get(experimentNumbers).setPTMpositionColNumber(this.PTMpositionColNumber);
            }
            // Zero stands for no column, so a scan, score or query column at index 0 is not passed
            // on.
            if (ScanNumberColNumber > 0) {
               this.experiments.get(experimentNumbers).setScanNumberColNumber(this.ScanNumberColNumber);
            }
            if (pepScoreColNumber > 0) {
               this.experiments.get(experimentNumbers).setPepScoreColNumber(pepScoreColNumber);
            }
            if (QueryColNumber > 0) {
               this.experiments.get(experimentNumbers).setQueryColNumber(QueryColNumber);
            }
            if (peptideReportCheck.isSelected()) {
               this.experiments.get(experimentNumbers).setUsePeptideReport(true);
            }


            this.experiments.get(experimentNumbers).setProteinNameColumn(proteinNameColNumber);
            this.experiments.get(experimentNumbers).setProtDescriptionColumn(proteinDescriptionColumn);
            this.experiments.get(experimentNumbers).setPeptideColumn(peptideSeqColNumber);
            this.experiments.get(experimentNumbers).setModificationColumn(peptideModColNumber);
            this.experiments.get(experimentNumbers).setPeptideSignalA(peptideSignalAColNumber);
            this.experiments.get(experimentNumbers).setPeptideSignalB(peptideSignalBColNumber);
            // Generic selects the generic parser, while MSQuant and any other name select
            // MSQuantParser2.
            if (useParserName.equals("Generic")) {
               experiments.get(experimentNumbers).runParser("generic");
            } else if (useParserName.equals("MSQuant")) {
               experiments.get(experimentNumbers).runParser("MSQuantParser2");
            } else {
               experiments.get(experimentNumbers).runParser("MSQuantParser2");
            }
         }
         //add an experiment
         this.statusMessageLabel.setText("Finished loading file(s)..");
         // The default title counts experiments after this one was added, so with two already
         // loaded the third tab is Experiment 3. A typed experiment name replaces it, and because
         // the field is not cleared, the next load reuses that name unless it is edited.
         String Tabname = "Experiment " + experiments.size();
         if (!expNameField.getText().equals("")) {
            Tabname = expNameField.getText();
         }
         // The panel receives the shared peptide table, bottom tab pane, correction dialog and
         // factor field, so every experiment tab works with the same lower widgets.
         this.TopTabPane.addTab(Tabname, new ExperimentPanel(experiments.get(experimentNumbers), this.peptideTable, this.BottomTabPane, this.correctionDialog, this.correctionFactorField));


      }
   }

   /**
    * Draws an MA scatter plot of the selected experiment, where each protein contributes its
    * handler's MA pair with MA[0] on the A axis and MA[1] on the M axis. Proteins with a p-value
    * of at most 0.05 form the first series, and the rest form the second.
    */
   private void plotGraph() {

      int activeExp = TopTabPane.getSelectedIndex();
      ProtsAndPepsDataHandler pDH = experiments.get(activeExp);
      XYSeries XY = new XYSeries("MA P<0.05");
      XYSeries XY2 = new XYSeries("MA P>p0.05");
      Iterator<String> it = pDH.getProtsAndPeps().keySet().iterator();
      while (it.hasNext()) {
         String protID = it.next();
         Float[] MA = pDH.getMAvalues(protID);
         float PVAL = pDH.getProteinPvalue(protID, 2, (float) 0.05, 1.0);
         if (PVAL <= 0.05) {
            XY.add(MA[0], MA[1]);
         } else {
            XY2.add(MA[0], MA[1]);
         }
      }
      XYSeriesCollection dataset = new XYSeriesCollection();
      dataset.addSeries(XY);
      dataset.addSeries(XY2);
      // The flags ask for a legend but no tooltips or URLs, and the chart opens in its own frame.
      JFreeChart chart = ChartFactory.createScatterPlot("MA plot", "A", "M", dataset, PlotOrientation.VERTICAL, true, false, false);
      ChartFrame cframe = new ChartFrame("MA plot", chart);
      cframe.pack();
      cframe.setVisible(true);


   }

   /**
    * Turns a handler into the protein table: one row per protein key, with ratio, log ratio, log
    * standard deviation, peptide count, p-value, q-value and description. Every list is filled in
    * one pass over the key set, so row i of each column belongs to the same protein.
    */
   private DefaultTableModel makeTable(ProtsAndPepsDataHandler pDH) {
      ArrayList<Integer> number = new ArrayList<Integer>();
      ArrayList<Float> ratios = new ArrayList<Float>();
      ArrayList<Float> stdevs = new ArrayList<Float>();
      ArrayList<Integer> nrpeptides = new ArrayList<Integer>();
      ArrayList<String> protids = new ArrayList<String>();
      ArrayList<Float> Pvalues = new ArrayList<Float>();
      ArrayList<Float> logRatios = new ArrayList<Float>();
      Iterator<String> it = pDH.getProtsAndPeps().keySet().iterator();
      ArrayList<String> descriptions = new ArrayList<String>();

      int counter = 1;
      while (it.hasNext()) {
         String Prot = it.next();
         float ratio = pDH.getProteinRatio(Prot);
         ratios.add(ratio);
         logRatios.add(pDH.getProteinLogRatio(Prot));
         stdevs.add(pDH.getProteinLogSTDEV(Prot));
         nrpeptides.add(pDH.getProteinPeptideNumber(Prot));
         // The p-values are kept in row order, so the q-values computed from them line up row for
         // row.
         Pvalues.add(pDH.getProteinLogPvalue(Prot, 2, (float) 0.5, 0.0));
         number.add(counter);
         descriptions.add(pDH.getProteinDescription(Prot));
         counter++;
      }
      ArrayList<Double> Qvalues = new ArrayList<Double>();

      // q-values are computed over all proteins of the experiment together, so any change to a
      // protein's p-value, for example after normalization, can change the others' q-values.
      qvalue qval = new qvalue(Pvalues.toArray(), Pvalues.size());
      double q1[] = qval.q_values();
      for (int t = 0; t < q1.length; t++) {
         Qvalues.add(q1[t]);
      }

      //build table
      DefaultTableModel DTM = new DefaultTableModel();

      // Row numbers start at 1.
      DTM.addColumn("#", number.toArray());
      // Protein IDs come from a second iteration of the same key set. The map is not changed
      // within this method, so this order matches the first pass.
      DTM.addColumn("protID", pDH.getProtsAndPeps().keySet().toArray());
      DTM.addColumn("Ratio", ratios.toArray());
      DTM.addColumn("log Ratio", logRatios.toArray());
      DTM.addColumn("(log) STDEV", stdevs.toArray());
      DTM.addColumn("nr peptides", nrpeptides.toArray());
      DTM.addColumn("P-value", Pvalues.toArray());
      DTM.addColumn("Qvalue", Qvalues.toArray());
      DTM.addColumn("Description", descriptions.toArray());
      return DTM;


   }

   /**
    * Repeats outlier passes on the selected experiment until one pass finds none, summing the
    * counts, so passes returning 3, 1 and 0 give 4 in total. Each pass runs on the same handler
    * after the earlier ones.
    */
   private void doOutlierDetection() {
      if (this.TopTabPane.getTabCount() < 1) {
         this.statusMessageLabel.setText("Please Load Experimental Data First..");
      } else {
         int activeExp = TopTabPane.getSelectedIndex();
         PPDH = experiments.get(activeExp);
         int totalOutliers = 0;
         int outliers = PPDH.doOutlierDetection();
         totalOutliers = outliers;
         while (outliers > 0) {
            outliers = PPDH.doOutlierDetection();
            totalOutliers = totalOutliers + outliers;

         }

         DefaultTableModel dTM = makeTable(PPDH);
         ExperimentPanel jTT = (ExperimentPanel) TopTabPane.getComponentAt(activeExp);
         jTT.setDTM(dTM);

         // The experiment number in this message is the zero-based tab index.
         this.statusMessageLabel.setText("Outlier detection on " + activeExp + " using Z scores (n>3 Z>3) | " + "Found " + totalOutliers + " Outliers...");
      }


   }

   /**
    * Normalizes the selected experiment's log ratios against the median through the handler and
    * appends the returned median to the tab title. A second run appends a second suffix.
    */
   private void normalizeActiveExperiment() {
      if (this.TopTabPane.getTabCount() < 1) {
         this.statusMessageLabel.setText("Please Load Experimental Data First..");
      } else {
         int activeExp = TopTabPane.getSelectedIndex();
         PPDH = experiments.get(activeExp);
         statusMessageLabel.setText("Normalizing experiment " + activeExp + " against median values...");
         float oldMedian = PPDH.normalizeLogRatiosAgainstMedian();
         DefaultTableModel dTM = makeTable(PPDH);
         ExperimentPanel jTT = (ExperimentPanel) TopTabPane.getComponentAt(activeExp);
         TopTabPane.setTitleAt(activeExp, TopTabPane.getTitleAt(activeExp) + "  Median:" + Float.toString(oldMedian));
         jTT.setDTM(dTM);

         this.statusMessageLabel.setText("Median for experiment " + (activeExp + 1) + " =" + String.valueOf(oldMedian));
      }
   }

   /**
    * Runs the same median normalization for every tab in order and rebuilds each table. The status
    * label ends up showing the last experiment's median, because each step overwrites it.
    */
   private void normalizeExperiments() {
      if (this.TopTabPane.getTabCount() < 1) {
         this.statusMessageLabel.setText("Please Load Experimental Data First..");
      } else {
         this.statusMessageLabel.setText("Normalizing all experiments against median values...");
         for (int t = 0; t < this.TopTabPane.getTabCount(); t++) {
            PPDH = experiments.get(t);
            float oldMedian = PPDH.normalizeLogRatiosAgainstMedian();
            DefaultTableModel dTM = makeTable(PPDH);
            ExperimentPanel jTT = (ExperimentPanel) TopTabPane.getComponentAt(t);
            TopTabPane.setTitleAt(t, TopTabPane.getTitleAt(t) + "  Median:" + Float.toString(oldMedian));
            jTT.setDTM(dTM);

            this.statusMessageLabel.setText("Median for experiment " + (t + 1) + " =" + String.valueOf(oldMedian));
         }
      }
   }

   /**
    * Converts the selected experiment at most once. The handler's converted flag blocks a second
    * run, and it is set only after every protein has been corrected with conversionFact.
    */
   private void doProlineConversion() {
      if (this.TopTabPane.getTabCount() < 1) {
         this.statusMessageLabel.setText("Please Load Experimental Data First..");
      } else {
         int activeExp = TopTabPane.getSelectedIndex();
         if (experiments.get(activeExp).isIsPConverted() == true) {
            this.statusMessageLabel.setText("Experiment " + (activeExp + 1) + " has already been converted");
         } else {

            PPDH = experiments.get(activeExp);
            statusMessageLabel.setText("Correcting prolines in experiment " + (activeExp));

            Iterator<String> it = PPDH.getProtsAndPeps().keySet().iterator();
            while (it.hasNext()) {
               // The correction is applied protein by protein over the handler's key set.
               PPDH.correctProlineConversion(it.next(), conversionFact);
            }
            DefaultTableModel dTM = makeTable(PPDH);
            ExperimentPanel jTT = (ExperimentPanel) TopTabPane.getComponentAt(activeExp);
            TopTabPane.setTitleAt(activeExp, TopTabPane.getTitleAt(activeExp) + "; P corrected");
            jTT.setDTM(dTM);
            // The flag and the factor are stored on the handler, so each experiment keeps its own
            // conversion state.
            PPDH.setIsPConverted(true);
            PPDH.setConversionFactor(conversionFact);
         }
      }
   }

   /**
    * Returns the model shown in the selected experiment panel, which is what Save Active Tab
    * writes.
    */
   private DefaultTableModel getActiveTableModel() {
      ExperimentPanel jTT = (ExperimentPanel) TopTabPane.getSelectedComponent();
      DefaultTableModel newTablemodel = jTT.getDefaultTableModel();
      return newTablemodel;
   }

   /**
    * Uses the same tab-separated format as the comparison export: a header line, then rows in
    * which every cell ends with a tab and null cells stay empty. Write errors appear on the status
    * label.
    */
   private void saveActivePeptideTable(String file) {
      DefaultTableModel newTablemodel = getActiveTableModel();
      try {
         FileOutputStream out = new FileOutputStream(file);
         PrintStream p = new PrintStream(out);
         //write new table
         Vector data = newTablemodel.getDataVector();
         int colnumbers = newTablemodel.getColumnCount();
         int rownumbers = newTablemodel.getRowCount();
         int colcount = 0;
         int rowcount = 0;
         //print colheaders
         for (colcount = 0; colcount < colnumbers; colcount++) {
            p.print(newTablemodel.getColumnName(colcount));
            p.print("\t");
         }
         p.println();
         for (rowcount = 0; rowcount < rownumbers; rowcount++) {
            for (colcount = 0; colcount < colnumbers; colcount++) {
               if (((Vector) data.get(rowcount)).get(colcount) == null) {
                  p.print("\t");

               } else {
                  p.print(((Vector) data.get(rowcount)).get(colcount));
                  p.print("\t");
               }
            }
            p.println();
         }

         p.close();

      } catch (Exception e) {
         System.err.println("Error writing to file");
         statusMessageLabel.setText("Error writing to file");

      }
   }

   /**
    * Builds a table with one row per protein found in any experiment. Each row holds the protein's
    * log ratio in each tab, the count of available ratios, their mean and a one-sample t-test
    * p-value, and the description is added last as a column.
    */
   private void doCrossExperimentComparison() {

      HashMap<String, ArrayList<Float>> CrosExpProt = new HashMap<String, ArrayList<Float>>();
      HashMap<String, String> protDesc = new HashMap<String, String>();
      // For each protein ID, the map holds a list seeded with one null per tab, to which each
      // experiment containing the protein adds its log ratio; the table later reads the first
      // tab-count entries. The description is taken from the first experiment, in tab order, that
      // has the protein.
      for (int t = 0; t < TopTabPane.getTabCount(); t++) {
         Iterator<String> it = experiments.get(t).getProtsAndPeps().keySet().iterator();
         while (it.hasNext()) {
            String ProtID = it.next();
            if (!CrosExpProt.containsKey(ProtID)) {
               protDesc.put(ProtID, experiments.get(t).getProteinDescription(ProtID));
               ArrayList<Float> x = new ArrayList<Float>();
               for (int u = 0; u < TopTabPane.getTabCount(); u++) {
                  x.add(u, null);
               }
               x.add(t, experiments.get(t).getProteinLogRatio(ProtID));
               CrosExpProt.put(ProtID, x);
            } else {
               ArrayList<Float> x = CrosExpProt.get(ProtID);
               x.add(t, experiments.get(t).getProteinLogRatio(ProtID));

            }
         }
      }

      DefaultTableModel TableModel = new DefaultTableModel();
      TableModel.addColumn("ProteinID");
      // One column per tab, titled with that tab's title, sits between ProteinID and the summary
      // columns.
      for (int t = 0; t < TopTabPane.getTabCount(); t++) {
         TableModel.addColumn(TopTabPane.getTitleAt(t));
      }
      TableModel.addColumn("# ratios");
      TableModel.addColumn("Average 2Log(ratio)");
      TableModel.addColumn("P-value");
      Iterator<String> it = CrosExpProt.keySet().iterator();
      //for Qvalue calculation
      ArrayList<Float> pvalues = new ArrayList<Float>();
      while (it.hasNext()) {
         String ProtID = it.next();
         ArrayList<String> row = new ArrayList<String>();
         ArrayList<Float> ratios = new ArrayList<Float>();
         row.add(ProtID);
         int count = 0;
         for (int i = 0; i < TopTabPane.getTabCount(); i++) {
            // Missing ratios print as the text null and are left out of the statistics.
            // String.valueOf on a null Float gives null, which is what the test compares against.
            Float F_list = CrosExpProt.get(ProtID).get(i);
            row.add(String.valueOf(F_list));
            count++;
            String val = String.valueOf(F_list);
            if (!val.equals("null")) {
               ratios.add(Float.parseFloat(val));
            }

         }

         // Mean of the available log ratios, so values 0.5, 1.0 and 1.5 give 1.0. With none
         // available, 0 divided by 0 in float arithmetic gives NaN.
         double ratio[] = new double[ratios.size()];
         float averatio = 0;
         for (int o = 0; o < ratios.size(); o++) {
            ratio[o] = ratios.get(o);
            averatio = averatio + ratios.get(o);
         }
         // The count column holds how many experiments contributed a ratio.
         row.add(Integer.toString(ratios.size()));
         averatio = averatio / ratios.size();
         row.add(String.valueOf(averatio));
         float pVal = 1;
         try {
            // This is a one-sample t-test of the log ratios against a mean of 0. With fewer than
            // two values the library throws IllegalArgumentException. Both catches leave pVal at
            // its starting value of 1, so such proteins count as not significant in the q-value
            // step.
            pVal = (float) TestUtils.tTest(0, ratio);



         } catch (IllegalArgumentException ex) {
         } catch (MathException ex) {
         }


         row.add(String.valueOf(pVal));
         pvalues.add(pVal);
         // Rows are added in the map's iteration order, which is also the order used for the
         // description column below.
         TableModel.addRow(row.toArray());
      }

      ArrayList<Double> Qvalues = new ArrayList<Double>();

      qvalue qval = new qvalue(pvalues.toArray(), pvalues.size());
      double q1[] = qval.q_values();
      for (int t = 0; t < q1.length; t++) {
         Qvalues.add(q1[t]);
      }
      // Descriptions are collected by iterating the same unchanged map again, so they line up with
      // the rows, and addColumn fills the new column row by row.
      it = CrosExpProt.keySet().iterator();
      ArrayList<String> desc = new ArrayList<String>();
      while (it.hasNext()) {
         desc.add(protDesc.get(it.next()));
      }
      TableModel.addColumn("Description", desc.toArray());


      this.proteinComparisonTable.setModel(TableModel);
      // A row sorter lets the user sort by any column. Sorting changes only the view, so Save
      // still writes the rows in model order.
      this.proteinComparisonTable.setAutoCreateRowSorter(true);
      // The dialog is shown first and then packed to fit the new table.
      this.comparisonDialog.setVisible(true);
      this.comparisonDialog.pack();

   }

   /**
    * Observer callback for long-running processes such as the FASTA check. Each event type becomes
    * a Runnable queued with invokeLater, so this method changes widgets only on the Swing event
    * thread. The Observable argument is not used, and filterButtonActionPerformed calls this
    * method with null.
    */
   @Override
   public void update(Observable o, Object arg) {
      // on completion
      if (arg instanceof ProcessingFinishedEvent) {
         // The message is read from the event when the Runnable is created, on the caller's
         // thread. It is shown after the progress dialog is hidden, and updateTable then refreshes
         // the selected tab with the results.
         SwingUtilities.invokeLater(new Runnable() {

            //The message for the box is retrieved from the event processing.
            String message = ((ProcessingFinishedEvent) arg).getMessage();

            public void run() {
               //Process is finished! Hide the progress bar and inform the user of the result.
               progressDialog.setVisible(false);
               JOptionPane.showMessageDialog(TopTabPane, message);
               updateTable();
            }
         });
      }
      // on progress
      if (arg instanceof ProgressEvent) {
         // A progress event reopens the dialog if needed and switches the bar to determinate. The
         // value is set only when it differs from the bar's current value.
         SwingUtilities.invokeLater(new Runnable() {

            int progress = ((ProgressEvent) arg).getProgress();

            public void run() {
               progressDialog.setVisible(true);
              //update the progressbar and show it on the screen
               eventProgressBar.setIndeterminate(false);
               if (eventProgressBar.getValue() != progress) {
                  eventProgressBar.setValue(progress);
               }
            }
         });
      }
      //at start of the process
      if (arg instanceof ProcessPreparingEvent) {
         // The dialog is shown with an indeterminate bar until the first ProgressEvent switches
         // it.
         SwingUtilities.invokeLater(new Runnable() {

            public void run() {
               progressDialog.setVisible(true);
               //indeterminate until progress is reported
               eventProgressBar.setIndeterminate(true);
            }
         });
      }
   }

   /**
    * Shows the bundled quick start PDF. The viewer opens a file path, so the PDF resource is first
    * copied to the system temp folder, and an existing copy there is reused as it is.
    */
   @Action
   public void helpQuickStart() {
      String tempfolder = System.getProperty("java.io.tmpdir");
      String quickStartFile = "/StatQuantQuickstart.pdf";

      File file = new File(tempfolder + quickStartFile);

      BufferedInputStream bin = null;
      FileOutputStream bout = null;
      try {

         if (!file.exists()) {
            // The leading slash makes getResourceAsStream look up the PDF at the root of the
            // classpath. The copy runs in 4096-byte chunks until read returns -1 at the end of the
            // stream.
            bin = new BufferedInputStream(this.getClass().getResourceAsStream(quickStartFile));
            bout = new FileOutputStream(file);
            byte[] data = new byte[4096];

            while (true) {
               int read = bin.read(data);
               if (read == -1) {
                  break;
               }
               bout.write(data, 0, read);

            }
         }
      } catch (FileNotFoundException ex) {
         Logger.getLogger(StatQuantGuiView.class.getName()).log(Level.SEVERE, null, ex);
      } catch (IOException ex) {
         Logger.getLogger(StatQuantGuiView.class.getName()).log(Level.SEVERE, null, ex);
      } finally {
         // Both streams are closed in finally, whether or not the copy failed. A copy failure is
         // only logged, and the viewer is still opened on the path that was built.
         try {
            if (bin != null) {
               bin.close();
            }
            if (bout != null) {
               bout.close();
            }
         } catch (IOException ex) {
            Logger.getLogger(StatQuantGuiView.class.getName()).log(Level.SEVERE, null, ex);
         }
      }
      // The viewer window stays above other windows and disposes itself on close, so closing the
      // help does not end the application.
      PDFViewer view = new PDFViewer(false);
      view.setAlwaysOnTop(true);
      view.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

      view.doOpen(file.getPath());
   }

   /**
    * Bound by name to the conversion dialog's cancel button; it hides the dialog and leaves
    * conversionFact unchanged.
    */
   @Action
   public void conversionCancelAction() {
      conversionSettingsDialog.setVisible(false);

   }

   /**
    * Bound to the correction dialog's cancel button, so the dialog closes without applying any
    * factor.
    */
   @Action
   public void correctionDialogCancelButtonAction() {
      correctionDialog.setVisible(false);
   }

   /**
    * Exports the protein list of the selected experiment, while saveExcelReport passes true to ask
    * for the report instead.
    */
   @Action
   public void saveExcelProtList() {
      saveExcel(false);
   }

   @Action
   public void saveExcelReport() {
      saveExcel(true);
   }

   /**
    * Asks for a path and writes the selected experiment through saveReportAsExcel, passing the tab
    * title and the report flag. Write errors from the file or the Excel library are logged and not
    * shown to the user.
    */
   public void saveExcel(boolean report) {
      JFileChooser saveReportFileDialog = new JFileChooser();
      int returnval = saveReportFileDialog.showSaveDialog(SaveReportItem);
      if (returnval != JFileChooser.CANCEL_OPTION) {
         File saveFile = saveReportFileDialog.getSelectedFile();
         int activeExp = TopTabPane.getSelectedIndex();
         ProtsAndPepsDataHandler dataHandler = experiments.get(activeExp);
         try {
            dataHandler.saveReportAsExcel(saveFile.getAbsolutePath(), TopTabPane.getTitleAt(this.TopTabPane.getSelectedIndex()), report);
         } catch (IOException ex) {
            Logger.getLogger(StatQuantGuiView.class.getName()).log(Level.SEVERE, null, ex);
         } catch (WriteException ex) {
            Logger.getLogger(StatQuantGuiView.class.getName()).log(Level.SEVERE, null, ex);
         }

      }
   }
}
