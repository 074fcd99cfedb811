/*
 * A Swing panel that lists the proteins of a ProtsAndPepsDataHandler in a sortable table and shows
 * the peptides of a chosen protein in a bottom table given by the caller. makeTable reads
 * per-protein values from the handler into nine columns and adds q-values computed from the
 * P-value column. A left click or an arrow key sets protID and calls buildBottomTable, which fills
 * the bottom table and titles the first tab. Toggling a peptide's include box writes the flag back
 * to the handler and rebuilds the protein table. A right click puts the mean log ratio of the
 * selected rows into the correction text field and opens the correction dialog.
 */
package nl.uu.chem.bioinformatics.statquant.gui;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import nl.uu.chem.bioinformatics.statquant.ProtsAndPepsDataHandler;
import nl.uu.chem.bioinformatics.statquant.model.QuantifiedAminoAcidSequence;
import nl.uu.chem.bioinformatics.statquant.util.qvalue;

import org.jdesktop.layout.GroupLayout;

class ExperimentPanel extends JPanel {

    /**
     * Replaced by the constructor argument before makeTable runs.
     */
    private ProtsAndPepsDataHandler protsAndPepsObject = new ProtsAndPepsDataHandler();
    private JTable proteinComparisonTable = new JTable();
    private JScrollPane scrollPane = new JScrollPane();
    /**
     * makeTable only appends columns, so this must be a fresh, empty model each time makeTable is
     * called.
     */
    private DefaultTableModel model = new DefaultTableModel();
    private JTable bottomTable;
    private JTabbedPane tabbedPane;
    private JDialog correctionDialog;
    private JTextField JTF;
    /**
     * Key of the protein whose peptides are shown below; set by the key and mouse handlers and
     * read by buildBottomTable and its include listener.
     */
    private String protID;

    /** Creates a new ExperimentPanel and fills the protein table
     * 
     * @param protsAndPepsDataHandlerObject the data handler holding the proteins
     * and their QuantifiedAminoAcidSequences
     * @param bottomTable The table on the bottom
     */
    public ExperimentPanel(ProtsAndPepsDataHandler protsAndPepsDataHandlerObject,
            JTable bottomTable,
            JTabbedPane JTP,
            JDialog corrDialog,
            JTextField corrfactor) {
        this.bottomTable = bottomTable;
        this.correctionDialog = corrDialog;
        protsAndPepsObject = protsAndPepsDataHandlerObject;
        tabbedPane = JTP;
        JTF = corrfactor;
        // The handler is assigned first because makeTable reads all its rows from it; initialize
        // then places the filled table in the scroll pane.
        makeTable();
        initialize();
    }

    private void initialize() {
        scrollPane.setViewportView(proteinComparisonTable);

        proteinComparisonTable.addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // Handled on press, not on typed, because arrow keys produce no keyTyped event.
                jTable1KeyTyped(e);
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }
        });
        proteinComparisonTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent evt) {
                // The left button shows the clicked protein's peptides; every other button opens
                // the correction dialog for the selected rows.
                if (evt.getButton() == MouseEvent.BUTTON1) {
                    jTable1MouseReleased(evt);
                } else {
                    jTable1RightMouseReleased(evt);
                }
            }
        });

        GroupLayout PanelLayout = new GroupLayout(this);
        this.setLayout(PanelLayout);
        // The scroll pane fills the panel: preferred size 739 by 337, growing without limit.
        PanelLayout.setHorizontalGroup(
                PanelLayout.createParallelGroup(GroupLayout.LEADING).add(scrollPane, GroupLayout.DEFAULT_SIZE, 739, Short.MAX_VALUE));
        PanelLayout.setVerticalGroup(
                PanelLayout.createParallelGroup(GroupLayout.LEADING).add(scrollPane, GroupLayout.DEFAULT_SIZE, 337, Short.MAX_VALUE));


    }

    public DefaultTableModel getDefaultTableModel() {
        return this.model;
    }

    /**
     * This method sets a custom DTM to the panel. After setting the DTM custom comparators are set
     * @param DTM
     */
    public void setDTM(DefaultTableModel DTM) {
        this.model = DTM;
        proteinComparisonTable.setModel(DTM);
         TableRowSorter sorter = new TableRowSorter<DefaultTableModel>(DTM);
        // DefaultTableModel reports Object as every column class, so TableRowSorter would compare
        // the toString values and put "10" before "9". These comparators sort the numbers by
        // value.
        sorter.setComparator(0, new Comparator<Integer>() {
            public int compare(Integer o1, Integer o2) {
                return o1.compareTo(o2);
            }
        });
        sorter.setComparator(5, new Comparator<Integer>() {
            public int compare(Integer o1, Integer o2) {
                return o1.compareTo(o2);
            }
        });
        sorter.setComparator(2, new Comparator<Float>() {
            public int compare(Float o1, Float o2) {
                return o1.compareTo(o2);
            }
        });
        sorter.setComparator(3, new Comparator<Float>() {
            public int compare(Float o1, Float o2) {
                return o1.compareTo(o2);
            }
        });
        sorter.setComparator(4, new Comparator<Float>() {
            public int compare(Float o1, Float o2) {
                return o1.compareTo(o2);
            }
        });
        sorter.setComparator(7, new Comparator<Double>() {
            public int compare(Double o1, Double o2) {
                return o1.compareTo(o2);
            }
        });
        sorter.setComparator(6, new Comparator<Float>() {
            public int compare(Float o1, Float o2) {
                return o1.compareTo(o2);
            }
        });


        proteinComparisonTable.setRowSorter(sorter);



    }

    public ProtsAndPepsDataHandler getPPDH() {
        return this.protsAndPepsObject;
    }

    public void setPPDH(ProtsAndPepsDataHandler PPDH) {
        this.protsAndPepsObject = PPDH;
    }

    /**
     * Adds one row per protein key. Column order: #, protID, Ratio, log Ratio, (log) STDEV, nr
     * peptides, P-value, Qvalue, Description. The sorter comparators and the column-1 lookups
     * elsewhere depend on these indexes.
     */
    public void makeTable() {


        ArrayList<Integer> number = new ArrayList<Integer>();
        ArrayList<Float> ratios = new ArrayList<Float>();
        ArrayList<Float> stdevs = new ArrayList<Float>();
        ArrayList<Integer> nrpeptides = new ArrayList<Integer>();
        ArrayList<Float> Pvalues = new ArrayList<Float>();
        ArrayList<Float> logRatios = new ArrayList<Float>();



        Iterator<String> it = protsAndPepsObject.getProtsAndPeps().keySet().iterator();
        ArrayList<String> descriptions = new ArrayList<String>();
        // Numbers rows 1, 2, 3 in key order, so column 0 keeps the map order after the view is
        // re-sorted.
        int counter = 1;
        while (it.hasNext()) {
            String Prot = it.next();

            float ratio = protsAndPepsObject.getProteinRatio(Prot);

            ratios.add(ratio);
            float logratio = (float) (Math.log10(ratio) / Math.log10(2));




            logRatios.add(protsAndPepsObject.getProteinLogRatio(Prot));
            stdevs.add(protsAndPepsObject.getProteinLogSTDEV(Prot));
            nrpeptides.add(protsAndPepsObject.getProteinPeptideNumber(Prot));


            Pvalues.add(protsAndPepsObject.getProteinLogPvalue(Prot,2,0.5f,0.0));
            descriptions.add(protsAndPepsObject.getProteinDescription(Prot));


            number.add(counter);
            counter++;


        }
        model.addColumn("#", number.toArray());
        // The keys are read again here; they line up with the lists built in the loop because the
        // same unchanged key set is iterated in the same order.
        model.addColumn("protID", protsAndPepsObject.getProtsAndPeps().keySet().toArray());
        model.addColumn("Ratio", ratios.toArray());
        model.addColumn("log Ratio", logRatios.toArray());
        model.addColumn("(log) STDEV", stdevs.toArray());
        model.addColumn("nr peptides", nrpeptides.toArray());
        model.addColumn("P-value", Pvalues.toArray());
        ArrayList<Double> Qvalues2 = new ArrayList<Double>();
        // The q-values come from the whole P-value column at once, so they can only be added after
        // the loop has collected every P-value.
        qvalue qval = new qvalue(Pvalues.toArray(), Pvalues.size());
        double[] q1 = qval.q_values();
        // The double[] is boxed into a list because addColumn takes an Object array, not a
        // primitive array.
        for (int t = 0; t < q1.length; t++) {
            Qvalues2.add(q1[t]);
        }
        model.addColumn("Qvalue", Qvalues2.toArray());
        model.addColumn("Description", descriptions.toArray());

        proteinComparisonTable.setModel(model);
        // The auto-created sorter is replaced just below by one with numeric comparators.
        proteinComparisonTable.setAutoCreateRowSorter(true);
        TableRowSorter sorter = new TableRowSorter<DefaultTableModel>(model);
        sorter.setComparator(0, new Comparator<Integer>() {
            public int compare(Integer o1, Integer o2) {
                return o1.compareTo(o2);
            }
        });
        sorter.setComparator(5, new Comparator<Integer>() {
            public int compare(Integer o1, Integer o2) {
                return o1.compareTo(o2);
            }
        });
        sorter.setComparator(2, new Comparator<Float>() {
            public int compare(Float o1, Float o2) {
                return o1.compareTo(o2);
            }
        });
        sorter.setComparator(3, new Comparator<Float>() {
            public int compare(Float o1, Float o2) {
                return o1.compareTo(o2);
            }
        });
        sorter.setComparator(4, new Comparator<Float>() {
            public int compare(Float o1, Float o2) {
                return o1.compareTo(o2);
            }
        });
        sorter.setComparator(7, new Comparator<Double>() {
            public int compare(Double o1, Double o2) {
                return o1.compareTo(o2);
            }
        });
        sorter.setComparator(6, new Comparator<Float>() {
            public int compare(Float o1, Float o2) {
                return o1.compareTo(o2);
            }
        });
        proteinComparisonTable.setRowSorter(sorter);
        int vColIndex = 0;
        // Columns 0 (#) and 3 (log Ratio) get a narrow preferred width of 50.
        TableColumn col = proteinComparisonTable.getColumnModel().getColumn(vColIndex);
        int width = 50;
        col.setPreferredWidth(width);

        // log ratios
        vColIndex = 3;
        col = proteinComparisonTable.getColumnModel().getColumn(vColIndex);
        col.setPreferredWidth(width);

    };

    /**
     * Runs on key press, before JTable moves the selection. For Down and Up the row is shifted by
     * one to match where the selection is going, and it is kept inside 0 to rowCount-1. Other
     * action keys reload the current row.
     */
    private void jTable1KeyTyped(KeyEvent key) {
        if (key.isActionKey()) {
            int row = proteinComparisonTable.getSelectionModel().getLeadSelectionIndex();
            // the selection has not moved yet when the key is pressed
            if (key.getKeyCode() == KeyEvent.VK_DOWN && row < proteinComparisonTable.getRowCount() - 1) {
                row++;
            }
            if ((key.getKeyCode() == KeyEvent.VK_UP) && row > 0) {
                row--;
            };
            int column = proteinComparisonTable.getColumnModel().getSelectionModel().getLeadSelectionIndex();
            // Column 1 holds the protein key; getValueAt takes view indexes, so the sorted row
            // shown is the one read.
            protID = (String) proteinComparisonTable.getValueAt(row, 1);
            buildBottomTable(protID);
        }

    }

    /**
     * Reads the peptides of the protID field, which each caller sets just before the call. Columns
     * 0 to 4 are always present. The optional columns come after them, and each is filled and
     * added under the same handler condition, so each list matches its column.
     */
    private void buildBottomTable(String proteinName) {
        DefaultTableModel pepDTM = new DefaultTableModel() {

            @Override
            public Class getColumnClass(int columnIndex) {
                // Declaring column 1 Boolean makes JTable draw and edit the include flag as a
                // check box.
                if (columnIndex == 1) {
                    return Boolean.class;
                }
                return super.getColumnClass(columnIndex);
            }
        };


        ArrayList<String> peptides = new ArrayList<String>();
        ArrayList<Float> ratios = new ArrayList<Float>();
        ArrayList<Integer> number = new ArrayList<Integer>();
        ArrayList<String> mods = new ArrayList<String>();
        ArrayList<Integer> nrProlines = new ArrayList<Integer>();
        ArrayList<Float> oldRatio = new ArrayList<Float>();
        ArrayList<Boolean> checked = new ArrayList<Boolean>();
        ArrayList<String> checkedPTM = new ArrayList<String>();
        ArrayList<String> Scannumber = new ArrayList<String>();
        ArrayList<String> uniqueness = new ArrayList<String>();
        ArrayList<String> QueryNR = new ArrayList<String>();
        ArrayList<String> Score = new ArrayList<String>();
        
        ArrayList<String> Intensity1 = new ArrayList<String>();
        ArrayList<String> Intensity2 = new ArrayList<String>();


        int count = 1;
        // loop through the peptides of this proteins
        for (QuantifiedAminoAcidSequence QA : protsAndPepsObject.getProtsAndPeps().get(protID)) {
            // The 1-based count doubles as the peptide's index in the protein's list; the include
            // listener subtracts one to find the peptide again.
            number.add(count);
            peptides.add(QA.getSequence());
            ratios.add(QA.getRatio());
            checked.add(QA.isChecked());

            // A column number of 0 or less means the column is absent. Otherwise its value is
            // taken from the peptide's info array at that index.
            if(protsAndPepsObject.getPepScoreColNumber()>0){
                Score.add(QA.getPeptideinfo()[protsAndPepsObject.getPepScoreColNumber()]);
            }
            if(protsAndPepsObject.getQueryColNumber()>0){
                QueryNR.add(QA.getPeptideinfo()[protsAndPepsObject.getQueryColNumber()]);
            }
            if(protsAndPepsObject.isFilteredForUniqueness()){
                uniqueness.add(QA.getPresentInProteins().toString());
            }
            if(protsAndPepsObject.getPTMpositionColNumber() > 0){
                 checkedPTM.add(QA.getSeqWithMods());
            }
           
            if(protsAndPepsObject.getScanNumberColNumber() > 0){
                Scannumber.add(QA.getPeptideinfo()[protsAndPepsObject.getScanNumberColNumber()]);
            }
            if(protsAndPepsObject.isIsPConverted()){
                // Counts the "P" residues in the sequence and takes the value from
                // prolineConversion, which is shown under "corr. factor".
                nrProlines.add(protsAndPepsObject.getAminoAcidOccurence("P", QA.getSequence()));
                      oldRatio.add(protsAndPepsObject.prolineConversion(QA.getSequence(),protsAndPepsObject.getConversionFactor()));
                }
          
            // Signal columns are read unconditionally, so the handler's signal indexes must be
            // valid for each peptide's info array.
            Intensity1.add(QA.getPeptideinfo()[protsAndPepsObject.getPeptideSignalA()]);
            Intensity2.add(QA.getPeptideinfo()[protsAndPepsObject.getPeptideSignalB()]);


            // count - 1 is the peptide's 0-based position in the protein's list.
            mods.add(protsAndPepsObject.getPeptideModification(protID, count - 1));

            count++;

        }
        pepDTM.addColumn("#", number.toArray());
        pepDTM.addColumn("include", checked.toArray());
        pepDTM.addColumn("Peptides", peptides.toArray());
        pepDTM.addColumn("modification(s)", mods.toArray());
        pepDTM.addColumn("Ratio", ratios.toArray());
        
        if(protsAndPepsObject.isIsPConverted()){
                pepDTM.addColumn("# prolines", nrProlines.toArray());
                pepDTM.addColumn("corr. factor", oldRatio.toArray());
        }
        if(protsAndPepsObject.getPTMpositionColNumber() > 0){
            pepDTM.addColumn("Checked PTM", checkedPTM.toArray());
        }
        if(protsAndPepsObject.getPepScoreColNumber()>0){
            pepDTM.addColumn("peptide score", Score.toArray());
        }
        if(protsAndPepsObject.getQueryColNumber()>0){
            pepDTM.addColumn("Query #", QueryNR.toArray());
        }
        if(protsAndPepsObject.getScanNumberColNumber()>0){
            pepDTM.addColumn("ScanNumber", Scannumber.toArray());
        }
      
        if(protsAndPepsObject.isFilteredForUniqueness()){
            pepDTM.addColumn("peptide present in", uniqueness.toArray());
        }
        
          pepDTM.addColumn("Signal A", Intensity1.toArray());
          pepDTM.addColumn("Signal B", Intensity2.toArray());

        bottomTable.setModel(pepDTM);
        bottomTable.setAutoCreateRowSorter(true);
        TableRowSorter sorter = new TableRowSorter<DefaultTableModel>(pepDTM);
        // Only columns 0 and 4 get comparators, since the optional columns shift every later index
        // depending on the handler.
        sorter.setComparator(0, new Comparator<Integer>() {
            public int compare(Integer o1, Integer o2) {
                return o1.compareTo(o2);
            }
        });
        sorter.setComparator(4, new Comparator<Float>() {
            public int compare(Float o1, Float o2) {
                return o1.compareTo(o2);
            }
        });


        bottomTable.setRowSorter(sorter);

        // Added after the model is filled, so the addColumn calls above do not fire it. Only a
        // change made while column 1 is the lead selection is acted on: the peptide is found from
        // the row's # value (showing 3 gives index 2), its flag is set from the check box, and a
        // fresh model is built so makeTable reads the protein values again.
        pepDTM.addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {

                int row = bottomTable.getSelectionModel().getLeadSelectionIndex();
                int column = bottomTable.getColumnModel().getSelectionModel().getLeadSelectionIndex();
                if (column == 1) {
                    int peptideNumber = (Integer.parseInt(bottomTable.getValueAt(row, 0).toString())) - 1;
                    protsAndPepsObject.getProtsAndPeps().get(protID).get(peptideNumber).setChecked((Boolean) bottomTable.getValueAt(row, 1));
                    model = new DefaultTableModel();
                    makeTable();

                };

            }
        });

        // The first tab is titled with the shown protein's key.
        tabbedPane.setTitleAt(0, protID);

    }

    private void jTable1MouseReleased(MouseEvent evt) {


        // The lead selection row is a view index; getValueAt reads the protein key from column 1
        // of that row.
        int row = proteinComparisonTable.getSelectionModel().getLeadSelectionIndex();
        int column = proteinComparisonTable.getColumnModel().getSelectionModel().getLeadSelectionIndex();
        protID = (String) proteinComparisonTable.getValueAt(row, 1);
        buildBottomTable(protID);

    }

    /**
     * Averages the log ratios of all selected rows, not of the clicked row alone. For example,
     * selected log ratios 1.0 and -0.5 give (1.0 + -0.5) / 2 = 0.25, which is written to the
     * correction field before the dialog is shown.
     */
    private void jTable1RightMouseReleased(MouseEvent evt) {

        int row = proteinComparisonTable.getSelectionModel().getLeadSelectionIndex();
        int column = proteinComparisonTable.getColumnModel().getSelectionModel().getLeadSelectionIndex();
        int[] selectedRows = proteinComparisonTable.getSelectedRows();
        String ii = "";
        Float aveRatio = 0.0f;
        int count = 0;
        for (int i = 0; i < selectedRows.length; i++) {



            String ProtID = (String) proteinComparisonTable.getValueAt(selectedRows[i], 1);
            float ratio = protsAndPepsObject.getProteinLogRatio(ProtID);

            aveRatio = aveRatio + ratio;
            count++;



        }
        aveRatio = aveRatio / count;
        JTF.setText(aveRatio.toString());
        correctionDialog.setVisible(true);
        correctionDialog.pack();



    }
}
