/*
 * Drives the whole Swing program in this JVM: start launches it once through StatQuantGui.main,
 * and the tests call the view's private handler methods by reflection, as a user's menu choice
 * would. The results are read from private fields such as tables, dialogs and labels. Every Swing
 * access goes through edt, which runs on the event dispatch thread and waits for it. Handlers that
 * open a modal dialog are queued with later instead, leaving the test thread free to find and
 * answer that dialog. The tests share one view and run in name order; closeExperiments removes
 * every tab after each one, but other view state, such as the load window's settings, carries
 * over, which c_loadOptions depends on.
 */
package nl.uu.chem.bioinformatics.statquant.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import nl.uu.chem.bioinformatics.statquant.ProtsAndPepsDataHandler;
import nl.uu.chem.bioinformatics.statquant.ProtsAndPepsDataHandlerTest;

import org.jfree.chart.ChartFrame;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * The jobs whose code lives in the view, run in the application as StatQuantGui.main starts it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StatQuantGuiTest {

    /**
     * The one main view, shared by every test and set in start.
     */
    static StatQuantGuiView view;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        // main may hand work to the event thread; the empty invokeAndWait returns only after the
        // events queued so far have run, so the view exists when it is fetched.
        StatQuantGui.main(new String[0]);
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        view = (StatQuantGuiView) StatQuantGui.getApplication().getMainView();
    }

    @After
    public void closeExperiments() throws Exception {
        // The close handler removes the selected tab, so it is called until none are left.
        while (tabs().getTabCount() > 0) {
            run("closeMenuItemActionPerformed");
        }
    }

    // ---- helpers ----

    static <T> T edt(Callable<T> call) throws Exception {
        // EventQueue.invokeAndWait throws an Error when called on the dispatch thread, so in that
        // case the call runs directly.
        if (EventQueue.isDispatchThread()) {
            return call.call();
        }
        FutureTask<T> task = new FutureTask<T>(call);
        EventQueue.invokeAndWait(task);
        // get returns the result, or throws the call's exception wrapped in an ExecutionException.
        return task.get();
    }

    /**
     * Matches by name only and returns the first declared method, so a handler name must not be
     * overloaded in the view.
     */
    static Method handler(String name) {
        for (Method method : StatQuantGuiView.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method;
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Runs a handler of the view on the event thread, with null for its event. */
    static void run(final String name) throws Exception {
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                Method method = handler(name);
                // Passes one null per parameter, so handlers that take an event receive null for
                // it.
                return method.invoke(view, new Object[method.getParameterTypes().length]);
            }
        });
    }

    /** Queues a handler that opens a modal dialog, which the test then answers. */
    static void later(final String name) {
        // Returns at once; the modal dialog then blocks inside the handler while Swing keeps
        // pumping events, so the test's later edt calls still run.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    Method method = handler(name);
                    method.invoke(view, new Object[method.getParameterTypes().length]);
                } catch (Exception ex) {
                    // This exception ends up on the event thread, not in the test, which then
                    // times out waiting for the dialog.
                    throw new RuntimeException(ex);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not at its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    static <T> T field(String name) throws Exception {
        return field(view, name);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Polls every 20 ms and checks the condition on the event thread; after 30 s the assertion
     * fails the test.
     */
    static void waitUntil(Condition condition) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!edt(() -> condition.holds())) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Waits for the first showing window of the given type that contains a component with that
     * simple class name; null accepts any window of the type.
     */
    static <T extends Window> T window(final Class<T> type, final String contains) throws Exception {
        final List<T> found = new ArrayList<T>();
        waitUntil(() -> {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()
                        && (contains == null || find(window, contains) != null)) {
                    // The lambda cannot assign a local variable, so the match is passed out
                    // through this list.
                    found.add(type.cast(window));
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    /** The first component of the class with this simple name, or null. */
    static Component find(Container container, String className) {
        // Depth-first: a child is checked itself before its own children are searched.
        for (Component child : container.getComponents()) {
            if (child.getClass().getSimpleName().equals(className)) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, className);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Answers the file dialog that a handler opened. */
    static void choose(final File file) throws Exception {
        // The file chooser is found as a JFileChooser inside a showing JDialog, which is how the
        // handler's dialog appears.
        final JDialog dialog = window(JDialog.class, "JFileChooser");
        edt(() -> {
            JFileChooser chooser = (JFileChooser) find(dialog, "JFileChooser");
            chooser.setSelectedFiles(new File[]{file});
            // Approving closes the dialog, and the handler's waiting chooser call returns with the
            // file.
            chooser.approveSelection();
            return null;
        });
    }

    static void click(final Component component, final int button) throws Exception {
        edt(() -> {
            long now = System.currentTimeMillis();
            // The press carries the button's down mask and the release carries none, both at (3,
            // 3) with a click count of 1, so listeners for either event fire.
            int mask = button == MouseEvent.BUTTON1 ? MouseEvent.BUTTON1_DOWN_MASK : MouseEvent.BUTTON3_DOWN_MASK;
            component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, now, mask, 3, 3, 1, false, button));
            component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_RELEASED, now, 0, 3, 3, 1, false, button));
            return null;
        });
    }

    static JTabbedPane tabs() throws Exception {
        return field("TopTabPane");
    }

    static ExperimentPanel panel() throws Exception {
        // Each tab holds one ExperimentPanel, so these helpers always act on the selected
        // experiment.
        return edt(() -> (ExperimentPanel) tabs().getSelectedComponent());
    }

    static JTable proteinTable() throws Exception {
        return field(panel(), "proteinComparisonTable");
    }

    static ProtsAndPepsDataHandler handler() throws Exception {
        return panel().getPPDH();
    }

    static List<String> columns(TableModel model) {
        List<String> names = new ArrayList<String>();
        for (int col = 0; col < model.getColumnCount(); col++) {
            names.add(model.getColumnName(col));
        }
        return names;
    }

    /** The protein table cell of the protein in the named column. */
    static Object cell(String protein, String column) throws Exception {
        // Looks the column up by header name; protID is column 1.
        TableModel model = panel().getDefaultTableModel();
        int col = columns(model).indexOf(column);
        for (int row = 0; row < model.getRowCount(); row++) {
            if (model.getValueAt(row, 1).equals(protein)) {
                return model.getValueAt(row, col);
            }
        }
        throw new AssertionError("no row " + protein);
    }

    /** Opens a file through the File menu and leaves the load-settings window open. */
    static void open(String file, boolean generic) throws Exception {
        // Generic files open through a mouse-released handler, MSQuant files through an action
        // handler; both show the file chooser modally.
        later(generic ? "LoadGenericMenuMouseReleased" : "LoadMenuActionPerformed");
        choose(new File(ProtsAndPepsDataHandlerTest.resource(file)));
        // Once a file is chosen, the load-settings window is shown; the test waits for it before
        // touching its fields.
        final JFrame settings = field("loadSettingsFrame");
        waitUntil(() -> settings.isVisible());
    }

    /** Presses Load and selects the new tab. */
    static void load(final String name) throws Exception {
        // An empty name gives the default title, as "Experiment 1" in
        // b_openMSQuantFileFindsColumnsTestsAndLoads shows.
        edt(() -> {
            ((JTextField) field("expNameField")).setText(name);
            return null;
        });
        run("loadButtonMouseReleased");
        edt(() -> {
            // The new experiment becomes the last tab, and selecting it points panel() and
            // handler() at it.
            tabs().setSelectedIndex(tabs().getTabCount() - 1);
            return null;
        });
    }

    static void selectProtein(final String protein, int button) throws Exception {
        final JTable table = proteinTable();
        edt(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                if (table.getValueAt(row, 1).equals(protein)) {
                    // Selects the matching row first; the release event below then makes the
                    // table's listener act on that row.
                    table.changeSelection(row, 1, false, false);
                }
            }
            return null;
        });
        edt(() -> {
            long now = System.currentTimeMillis();
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, now, 0, 3, 3, 1, false, button));
            return null;
        });
    }

    static List<Object> peptideColumn(String column) throws Exception {
        // The peptide table shows the peptides of the most recently chosen protein.
        TableModel model = ((JTable) field("peptideTable")).getModel();
        List<Object> values = new ArrayList<Object>();
        int col = columns(model).indexOf(column);
        assertTrue("no column " + column, col >= 0);
        for (int row = 0; row < model.getRowCount(); row++) {
            values.add(model.getValueAt(row, col));
        }
        return values;
    }

    static String statusText() throws Exception {
        return edt(() -> ((JLabel) field("statusMessageLabel")).getText());
    }

    // ---- jobs ----

    @Test
    public void a_startShowsSplashThenMainWindowWithLabelledMenus() throws Exception {
        // The splash is found among all windows; if several exist, the last one wins.
        SplashScreen splash = null;
        for (Window window : Window.getWindows()) {
            if (window instanceof SplashScreen) {
                splash = (SplashScreen) window;
            }
        }
        assertEquals("Version 1.0", ((JLabel) field(splash, "versionText")).getText());
        final SplashScreen shown = splash;
        // The main frame check starts only after the splash has hidden itself.
        waitUntil(() -> !shown.isVisible());

        JFrame frame = StatQuantGui.getApplication().getMainFrame();
        assertTrue(frame.isVisible());
        JMenuBar bar = frame.getJMenuBar();
        List<String> menus = new ArrayList<String>();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(i);
            menus.add(menu.getText());
            // Separators are not JMenuItems and are skipped; every real item, including those in
            // submenus, must have visible text.
            for (Component item : menu.getMenuComponents()) {
                if (item instanceof JMenuItem) {
                    assertFalse(((JMenuItem) item).getText().trim().isEmpty());
                    if (item instanceof JMenu) {
                        for (Component sub : ((JMenu) item).getMenuComponents()) {
                            assertFalse(((JMenuItem) sub).getText().trim().isEmpty());
                        }
                    }
                }
            }
        }
        assertEquals(Arrays.asList("File", "Process", "Help"), menus);
    }

    @Test
    public void b_openMSQuantFileFindsColumnsTestsAndLoads() throws Exception {
        open("msquant.txt", false);
        // Row 0 of the preview shows the column names the window guessed for the file.
        JTable preview = field("loadTable");
        assertEquals(Arrays.asList("Accession number", "Sequence", "Modifications", "Intensity 1", "Intensity 2", "Description"),
                edt(() -> {
                    List<Object> row = new ArrayList<Object>();
                    for (int col = 0; col < preview.getColumnCount(); col++) {
                        row.add(preview.getModel().getValueAt(0, col));
                    }
                    return row;
                }));
        edt(() -> {
            ((JTextField) field("areaAfield")).setText("11");
            return null;
        });
        run("testButtonMouseReleased");
        assertEquals("XIC 1 [Da*secs]", edt(() -> preview.getModel().getValueAt(0, 3)));
        edt(() -> {
            ((JTextField) field("areaAfield")).setText("9");
            return null;
        });
        load("");
        assertEquals("Experiment 1", edt(() -> tabs().getTitleAt(0)));
        assertEquals(Arrays.asList("#", "protID", "Ratio", "log Ratio", "(log) STDEV", "nr peptides", "P-value", "Qvalue", "Description"),
                columns(panel().getDefaultTableModel()));
        assertEquals(3, panel().getDefaultTableModel().getRowCount());
        // Ratios come back from the table as Float values.
        assertEquals(0.5f, cell("P3", "Ratio"));
        assertEquals("Protein one", cell("P1", "Description"));
    }

    @Test
    public void c_loadOptions() throws Exception {
        // after a generic file, whose window turns PTM info and XIC off
        open("generic.txt", true);
        load("generic");
        open("msquant.txt", false);
        // Reversing the label inverts the ratio, so P3's 0.5 becomes 2.0.
        click(field("reverseLabel"), MouseEvent.BUTTON1);
        // Adding peptide areas merges the two SAMPLER rows, which leaves P2 with 2 peptides.
        click(field("addPeptideAreasCHeckBox"), MouseEvent.BUTTON1);
        click(field("PTMinfoCheckbox"), MouseEvent.BUTTON1);
        load("options");
        assertEquals("options", edt(() -> tabs().getTitleAt(1)));
        assertEquals(2.0f, cell("P3", "Ratio"));
        assertEquals(2, cell("P2", "nr peptides"));
        selectProtein("P2", MouseEvent.BUTTON1);
        // Only the first SAMPLER row carries checked PTM text; the other row shows empty brackets.
        assertEquals(Arrays.asList("[SAMpPLER score: 55]", "[]"), peptideColumn("Checked PTM"));

        open("msquant.txt", false);
        // Switching to XIC moves signal B to column 12, which the field now shows.
        click(field("useXICcheck"), MouseEvent.BUTTON1);
        assertEquals("12", edt(() -> ((JTextField) field("areaBfield")).getText()));
        // Peptide report keys rows by peptide and modification, as in the handler test.
        click(field("peptideReportCheck"), MouseEvent.BUTTON1);
        load("report");
        assertEquals(2.0f, cell("SAMPLER  Phospho_ST , ", "Ratio"));
        assertEquals("P2 \t Protein two", cell("QWERTYK  ", "Description"));
    }

    @Test
    public void d_openGenericFile() throws Exception {
        open("generic.txt", true);
        assertEquals("Accession number", edt(() -> ((JTable) field("loadTable")).getModel().getValueAt(0, 0)));
        load("");
        // Row order in the table is not fixed, so the ids are sorted before comparison.
        assertEquals(Arrays.asList("P2", "P4"), edt(() -> {
            List<Object> ids = new ArrayList<Object>();
            for (int row = 0; row < panel().getDefaultTableModel().getRowCount(); row++) {
                ids.add(panel().getDefaultTableModel().getValueAt(row, 1));
            }
            java.util.Collections.sort((List) ids);
            return ids;
        }));
        assertEquals(1, cell("P4", "nr peptides"));
    }

    @Test
    public void e_peptidesOfAProteinAndInclude() throws Exception {
        open("msquant.txt", false);
        load("");
        selectProtein("P1", MouseEvent.BUTTON1);
        // The bottom tab is titled with the selected protein.
        assertEquals("P1", edt(() -> ((JTabbedPane) field("BottomTabPane")).getTitleAt(0)));
        assertEquals(Arrays.asList("#", "include", "Peptides", "modification(s)", "Ratio", "peptide score", "Query #", "ScanNumber", "Signal A", "Signal B"),
                columns(((JTable) field("peptideTable")).getModel()));
        assertEquals(Arrays.asList("PEPTIDEK", "ALPHAK", "GAMMAR", "DELTAK", "EPSILONK"), peptideColumn("Peptides"));

        final JTable peptides = field("peptideTable");
        edt(() -> {
            peptides.changeSelection(4, 1, false, false);
            // Unchecking include updates the handler and the protein's peptide count, which drops
            // from 5 to 4.
            peptides.setValueAt(false, 4, 1);
            return null;
        });
        assertEquals(4, cell("P1", "nr peptides"));
        assertFalse(handler().getQuantifiedPeptides("P1").get(4).isChecked());

        // the down arrow shows the peptides of the next row
        final JTable table = proteinTable();
        String next = edt(() -> {
            table.changeSelection(0, 1, false, false);
            // After the down-arrow key the peptide panel follows the new row, read here as row 1.
            table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
            return (String) table.getValueAt(1, 1);
        });
        assertEquals(next, edt(() -> ((JTabbedPane) field("BottomTabPane")).getTitleAt(0)));
    }

    @Test
    public void f_correctionFromSelectedRows() throws Exception {
        open("msquant.txt", false);
        load("");
        final JTable table = proteinTable();
        edt(() -> {
            // Selecting every protein row and right-clicking opens the correction dialog,
            // prefilled with the mean of the selected log ratios.
            table.selectAll();
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 3, 3, 1, false, MouseEvent.BUTTON3));
            return null;
        });
        JDialog dialog = field("correctionDialog");
        assertTrue(dialog.isVisible());
        float mean = (handler().getProteinLogRatio("P1") + handler().getProteinLogRatio("P2") + handler().getProteinLogRatio("P3")) / 3;
        String text = edt(() -> ((JTextField) field("correctionFactorField")).getText());
        assertEquals(mean, Float.parseFloat(text), 1e-6);

        float before = handler().getProteinLogRatio("P2");
        // Applying subtracts the factor from the log ratios, hides the dialog and appends
        // "Median:" with the factor to the tab title.
        run("applyCorrectionFactorMouseReleased");
        assertFalse(dialog.isVisible());
        assertEquals(before - mean, handler().getProteinLogRatio("P2"), 1e-5);
        assertTrue(edt(() -> tabs().getTitleAt(0)).contains("Median:" + Float.parseFloat(text)));
    }

    @Test
    public void g_saveActiveTabSaveReportAndExport() throws Exception {
        open("msquant.txt", false);
        load("expA");
        File tab = new File(tmp.getRoot(), "tab.txt");
        later("SaveTabActionPerformed");
        choose(tab);
        // Queued after the save handler, this returns only once that handler has finished writing
        // the file.
        edt(() -> null);
        List<String> lines = Files.readAllLines(tab.toPath());
        // The header ends with a tab; 4 lines are the header plus the 3 proteins.
        assertEquals("#\tprotID\tRatio\tlog Ratio\t(log) STDEV\tnr peptides\tP-value\tQvalue\tDescription\t", lines.get(0));
        assertEquals(4, lines.size());

        File report = new File(tmp.getRoot(), "exp");
        later("SaveReportItemMouseReleased");
        choose(report);
        edt(() -> null);
        assertTrue(Files.readAllLines(new File(report.getPath() + "_report.txt").toPath()).get(1).startsWith("1\t"));

        File excel = new File(tmp.getRoot(), "list");
        later("saveExcelReport");
        choose(excel);
        edt(() -> null);
        // The sheet takes the experiment's tab name.
        assertEquals("expA", jxl.Workbook.getWorkbook(new File(excel.getPath() + ".xls")).getSheet(0).getName());
    }

    @Test
    public void h_closeRemovesTheActiveExperiment() throws Exception {
        open("msquant.txt", false);
        load("one");
        open("generic.txt", true);
        load("two");
        // Closes the selected tab, the last one loaded ("two"), and drops its handler from the
        // experiments list.
        run("closeMenuItemActionPerformed");
        assertEquals(1, (int) edt(() -> tabs().getTabCount()));
        assertEquals("one", edt(() -> tabs().getTitleAt(0)));
        List<ProtsAndPepsDataHandler> experiments = field("experiments");
        assertEquals(1, experiments.size());
        assertTrue(experiments.get(0).getProtsAndPeps().containsKey("P1"));
    }

    @Test
    public void i_normalizations() throws Exception {
        open("msquant.txt", false);
        load("one");
        run("normalizeActiveMenuItemMouseReleased");
        // Normalizing the active tab appends its median, 0.9 here; the regex accepts how the float
        // is printed.
        assertTrue(edt(() -> tabs().getTitleAt(0)).matches("one  Median:0\\.90*\\d*"));
        open("generic.txt", true);
        load("two");
        // Normalizing all adds a suffix to every tab, so "one" now has two of them.
        run("normalizeMenuItemMouseReleased");
        assertTrue(edt(() -> tabs().getTitleAt(0)).matches("one  Median:.*  Median:.*"));
        assertTrue(edt(() -> tabs().getTitleAt(1)).matches("two  Median:.*"));

        edt(() -> {
            ((JTextField) field("correctionFactorField")).setText("0.5");
            return null;
        });
        float before = handler().getProteinLogRatio("P2");
        // Opens the correction dialog with the typed factor; applying subtracts 0.5 from the
        // selected experiment, "two".
        run("normalizeAgainstFactorMouseReleased");
        run("applyCorrectionFactorMouseReleased");
        assertEquals(before - 0.5f, handler().getProteinLogRatio("P2"), 1e-5);
    }

    @Test
    public void j_prolineConversionOncePerExperiment() throws Exception {
        open("msquant.txt", false);
        load("");
        run("prolineconverisonMenuItemMouseReleased");
        assertTrue(((JDialog) field("conversionSettingsDialog")).isVisible());
        // With the dialog's default rate P3's two prolines give 1 + (1 - 0.9^2) = 1.19, and 0.5
        // becomes 0.595.
        run("startConversionButtonMouseReleased");
        assertEquals(0.595f, (Float) cell("P3", "Ratio"), 1e-5);
        selectProtein("P3", MouseEvent.BUTTON1);
        assertEquals(Arrays.asList(2), peptideColumn("# prolines"));
        assertEquals(1.19f, (Float) peptideColumn("corr. factor").get(0), 1e-5);
        // A second conversion of the same experiment is refused, so the ratio stays the same and
        // the status line explains why.
        run("startConversionButtonMouseReleased");
        assertEquals(0.595f, (Float) cell("P3", "Ratio"), 1e-5);
        assertEquals("Experiment 1 has already been converted", statusText());
    }

    @Test
    public void k_peptideUniquenessAndSelectNonUnique() throws Exception {
        open("msquant.txt", false);
        load("");
        // The FASTA dialog is modal, so its handler is queued with later.
        later("fastaPeptidetestMenuItemActionPerformed");
        final JDialog dialog = field("fastaCompareDialog");
        waitUntil(() -> dialog.isVisible());
        final JComboBox regexes = field("regexChooser");
        assertEquals(Arrays.asList("Plain (id description)", "UniProt (db|accession|name description)"), edt(() -> {
            List<Object> items = new ArrayList<Object>();
            for (int i = 0; i < regexes.getItemCount(); i++) {
                items.add(regexes.getItemAt(i));
            }
            return items;
        }));
        String preview = edt(() -> {
            // Choosing a file in the embedded chooser fills the preview pane with its text.
            regexes.setSelectedIndex(1);
            ((JFileChooser) field("fastaFileChooser")).setSelectedFile(new File(ProtsAndPepsDataHandlerTest.resource("proteins.fasta")));
            return ((javax.swing.JTextPane) field("fastapreview")).getText();
        });
        assertTrue(preview.contains("P1") && preview.contains("Protein one") && preview.contains("PROLINEPKMNOPK"));

        edt(() -> {
            ((javax.swing.JButton) field("filterButton")).doClick();
            return null;
        });
        final JDialog message = window(JDialog.class, "JOptionPane");
        assertEquals("Found 1 non unique peptides", edt(() -> {
            JOptionPane pane = (JOptionPane) find(message, "JOptionPane");
            pane.setValue(JOptionPane.OK_OPTION);
            return pane.getMessage();
        }));
        waitUntil(() -> !message.isShowing());
        selectProtein("P2", MouseEvent.BUTTON1);
        // After filtering, the peptide table gains a column that lists the proteins holding each
        // of P2's three peptides.
        assertEquals(3, peptideColumn("peptide present in").size());

        // The same item toggles: the first call unchecks the non-unique QWERTYK, and the second
        // checks it again.
        run("selectUnselectUniqueMenuItemMouseReleased");
        assertFalse(handler().getQuantifiedPeptides("P2").get(2).isChecked());
        assertEquals(2, cell("P2", "nr peptides"));
        run("selectUnselectUniqueMenuItemMouseReleased");
        assertTrue(handler().getQuantifiedPeptides("P2").get(2).isChecked());
    }

    @Test
    public void l_outlierDetection() throws Exception {
        open("msquant.txt", false);
        load("");
        run("selectOutlierDetectionMenuItemMouseReleased");
        // The status line ends with the outlier count; P1 loses its fifth peptide.
        assertTrue(statusText().endsWith("Found 1 Outliers..."));
        assertEquals(4, cell("P1", "nr peptides"));
    }

    @Test
    public void m_compareExperimentsSaveAndClose() throws Exception {
        open("msquant.txt", false);
        load("one");
        open("generic.txt", true);
        load("two");
        // P1 and P3 come from "one", P4 from "two" and P2 from both, which gives the 4 rows and
        // the "# ratios" of 2 for P2.
        run("CrossExperimentMenuMouseReleased");
        JDialog dialog = field("comparisonDialog");
        assertTrue(dialog.isVisible());
        JTable table = field("proteinComparisonTable");
        TableModel model = table.getModel();
        assertEquals(Arrays.asList("ProteinID", "one", "two", "# ratios", "Average 2Log(ratio)", "P-value", "Description"), columns(model));
        assertEquals(4, model.getRowCount());
        for (int row = 0; row < model.getRowCount(); row++) {
            if (model.getValueAt(row, 0).equals("P2")) {
                assertEquals("2", model.getValueAt(row, 3));
                // log ratios near 0 are not significant
                assertTrue(Float.parseFloat((String) model.getValueAt(row, 5)) > 0.5f);
            }
        }

        File saved = new File(tmp.getRoot(), "compare");
        later("SaveItemActionPerformed");
        choose(saved);
        edt(() -> null);
        // Header plus the 4 comparison rows; ".txt" is appended to the chosen name.
        assertEquals(5, Files.readAllLines(new File(saved.getPath() + ".txt").toPath()).size());
        run("CloseMouseReleased");
        assertFalse(dialog.isVisible());
    }

    @Test
    public void n_maPlot() throws Exception {
        open("msquant.txt", false);
        load("");
        run("plotMenuItemMouseReleased");
        ChartFrame frame = window(ChartFrame.class, null);
        XYSeriesCollection data = (XYSeriesCollection) frame.getChartPanel().getChart().getXYPlot().getDataset();
        assertEquals(2, data.getSeriesCount());
        // The 3 proteins are split between the plot's two series.
        assertEquals(3, data.getSeries(0).getItemCount() + data.getSeries(1).getItemCount());
        edt(() -> {
            frame.dispose();
            return null;
        });
    }

    @Test
    public void o_quickStartOpensThePdf() throws Exception {
        edt(() -> {
            ((JMenuItem) field("jMenuItem1")).doClick();
            return null;
        });
        // The chosen menu item opens a PDF viewer window whose title names the quick-start file.
        final com.sun.pdfview.PDFViewer viewer = window(com.sun.pdfview.PDFViewer.class, null);
        waitUntil(() -> viewer.getTitle().contains("StatQuantQuickstart.pdf"));
        edt(() -> {
            viewer.dispose();
            return null;
        });
    }

    @Test
    public void p_aboutBoxAndLicence() throws Exception {
        edt(() -> {
            ((JMenuItem) field("jMenuItem2")).doClick();
            return null;
        });
        // The about box reuses the SplashScreen class, with its aboutBoxPanel shown.
        final SplashScreen about = window(SplashScreen.class, null);
        assertTrue(((Component) field(about, "aboutBoxPanel")).isVisible());
        edt(() -> {
            ((javax.swing.JButton) field(about, "licenseButton")).doClick();
            return null;
        });
        JDialog licence = field(about, "licenseDialog");
        assertTrue(licence.isVisible());
        assertTrue(((javax.swing.JTextArea) field(about, "licenseTextField")).getText().contains("No licence"));
        edt(() -> {
            licence.setVisible(false);
            Component image = field(about, "imagePanel");
            // A click on the image closes the about box.
            image.dispatchEvent(new MouseEvent(image, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 3, 3, 1, false, MouseEvent.BUTTON1));
            return null;
        });
        assertFalse(about.isVisible());
    }

    @Test
    public void q_exitEndsTheProgram() throws Exception {
        // Exit ends the whole JVM, so it runs in a child process with the same classpath instead
        // of in the test runner.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), ExitDriver.class.getName())
                .inheritIO().start();
        // The child must end within 60 s and with status 0, which is the status Exit is expected
        // to give.
        assertTrue("still running", process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue());
    }

    /** Starts the program in its own process and chooses File > Exit. */
    public static class ExitDriver {
        public static void main(String[] args) throws Exception {
            StatQuantGui.main(args);
            edt(() -> {
                JMenu file = StatQuantGui.getApplication().getMainFrame().getJMenuBar().getMenu(0);
                for (Component item : file.getMenuComponents()) {
                    if (item instanceof JMenuItem && ((JMenuItem) item).getText().equals("Exit")) {
                        ((JMenuItem) item).doClick();
                    }
                }
                return null;
            });
            // Reached only if Exit did not end the process; status 3 then fails the exit-value
            // check, unless the parent's 60 s wait runs out first.
            Thread.sleep(60000);
            System.exit(3);
        }
    }
}
