/*
 * A Swing table model that lists the visible internal frames of one desktop pane, skipping any
 * frame in the excluded set. Each row shows a frame's title and whether it is iconified
 * ("свёрнуто") or open ("открыто"). Rows live in arr, and knownFrames maps each frame to its row
 * index; the two are changed together under the model's lock. The constructor fills both from a
 * full scan and then listens for children being added to or removed from the desktop. It handles
 * each such change later on the event thread, by appending, removing or repainting the affected
 * frame's row.
 */
package ru.sydatro.gui.swing.desk;

import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import ru.sydatro.gui.swing.table.AbstractExtendedTableModel;
import ru.sydatro.jext.ImmutableStore;

/**
 *  модель таблицы видимых окон рабочего стола: заголовок и состояние (свёрнуто/открыто)
 */
public class IFramesTM extends AbstractExtendedTableModel {

    /**
     * Row order of the table: row i shows arr.get(i).
     */
    private final ArrayList arr;                // хранит JInternalFrame
    /**
     * Invariant: knownFrames.get(arr.get(i)) equals i for every row, so any insert or remove in
     * arr must be followed by reindexing.
     */
    private final Map knownFrames;  // key=JInternalFrame, value=java.lang.Integer (index in arr)
    private final JDesktopPane desk;
    /**
     * Held by reference, so later changes the caller makes to this set affect every later refresh
     * and state check.
     */
    private final Set/*<JInternalFrame>*/ frames2Exclude;

    public IFramesTM(final JDesktopPane desk, final Set/*<JInternalFrame>*/ frames2Exclude)
    {
        this.desk = desk;
        this.frames2Exclude = frames2Exclude;
        arr = new ArrayList();
        knownFrames = new HashMap();
        // Container add and remove run under the tree lock, so no child can change between the
        // initial scan and attaching the listener, and no change is lost.
        synchronized(desk.getTreeLock()){
            fullRefresh();
            desk.addContainerListener(new ContainerListener() {
                private void procEvt(final ContainerEvent evt)
                {
                    // Deferred to the event dispatch thread, so the model is changed and its table
                    // events are fired there, after the container change that raised the event has
                    // finished.
                    SwingUtilities.invokeLater(new Runnable(){
                        public void run()
                        {
                            final Component ch = evt.getChild();
                            if(ch instanceof JInternalFrame){ // разворачиваем-сворачиваем (не) приклеенное окно
                                final JInternalFrame jif = (JInternalFrame)ch;
                                frameStateChanged(jif);
                            }else if(ch instanceof JInternalFrame.JDesktopIcon){ // открыли-закрыли приклеенное окно
                                final JInternalFrame.JDesktopIcon jifi = (JInternalFrame.JDesktopIcon)ch;
                                frameStateChanged(jifi.getInternalFrame());
                            }else{
                                // Children that are neither frames nor desktop icons only get
                                // logged and leave the model unchanged.
                                System.out.println("evt="+evt);
                                System.out.println("evt.getChild()="+evt.getChild());
                            }
                        }
                    });
                }
                // Additions and removals take the same path; frameStateChanged chooses the action
                // from the frame's current visibility, not from the event type.
                public void componentAdded(ContainerEvent evt)
                {
                    procEvt(evt);
                }
                public void componentRemoved(ContainerEvent evt)
                {
                    procEvt(evt);
                }
            });
        }
    }

    /**
     * Rebuilds both structures from scratch; the containsKey check gives a frame that appears
     * twice only one row, and each new row's index is arr.size()-1 right after adding, e.g. the
     * third added frame gets 2.
     */
    private synchronized final void fullRefresh()
    {
        arr.clear();
        knownFrames.clear();
        final JInternalFrame[] visFrames = DesktopUtils.getVisibleFrames(desk);
        for(int i = 0; i < visFrames.length; i++){
            final JInternalFrame cf = visFrames[i];
            if(!frames2Exclude.contains(cf) && !knownFrames.containsKey(cf)){
                arr.add(cf);
                knownFrames.put(cf, ImmutableStore.getInteger(arr.size()-1));
            }
        }
        fireTableDataChanged();
    }

    /**
     * Linear scan with equals over a fresh list of visible frames.
     */
    private boolean isFrameVisible(final JInternalFrame f)
    {
        final JInternalFrame[] allVFrames = DesktopUtils.getVisibleFrames(desk);
        for(int i = 0; i < allVFrames.length; i++)
            if(allVFrames[i].equals(f)) return true;
        return false;
    }

    /**
     * Rewrites every entry from its position in arr. Example: arr [A,B,C] with B removed becomes
     * [A,C], and C's stored index changes from 2 to 1.
     */
    private void reindexKnownFrames()
    {
        final int len = arr.size();
        for(int i = 0; i < len; i++){
            final Object frame = arr.get(i);
            knownFrames.put(frame, ImmutableStore.getInteger(i));
        }
    }

    /**
     * Four cases: known and visible repaints its row; known and hidden removes the row and
     * reindexes; unknown and visible appends a row; unknown and hidden does nothing.
     */
    private synchronized void frameStateChanged(final JInternalFrame f)
    {
        if(frames2Exclude.contains(f)) return;
        final Integer frameIndex = (Integer)knownFrames.get(f);  // null значит нет ещё такого окна (первый раз мелькает)
        final boolean frameVisible = isFrameVisible(f);
        if(!frameVisible)
            System.out.println("пропускаем... "+f.getTitle());
        if(frameIndex != null){
            final int ind = frameIndex.intValue();              // индекс окна в массиве видимых
            if(frameVisible){                                   // а нужно ли это отображать-то (видимо ли?)
                // The row stays at the same position; only its state cell may have changed, e.g.
                // after iconifying.
                fireTableRowsUpdated(ind, ind);                 // перерисовываем строку целиком, включая состояние
            }else{
                arr.remove(ind);
                knownFrames.remove(f);
                reindexKnownFrames();
                fireTableDataChanged();
            }
        }else if(frameVisible){
            arr.add(f);
            final int newIndex = arr.size()-1;
            knownFrames.put(f, ImmutableStore.getInteger(newIndex));
            reindexKnownFrames();
            fireTableDataChanged();
        }
    }

    private void showState()
    {
        System.out.println("  тек.состояние arr:");
        for(int i = 0; i < arr.size(); i++)
            System.out.println("    "+i+"-"+getFrameAtRow(i).getTitle());
        System.out.println("  тек.состояние knownFrames=");
        for(final Iterator it = knownFrames.entrySet().iterator(); it.hasNext();){
            final Map.Entry ent = (Map.Entry)it.next();
            final JInternalFrame ff = (JInternalFrame)ent.getKey();
            final Integer fi = (Integer)ent.getValue();
            System.out.println("    "+fi+" - "+ff.getTitle());
        }
    }

    public int getColumnCount()
    {
        return 2;
    }

    public synchronized int getRowCount()
    {
        return arr.size();
    }

    public int getPreferredColumnWidth(final int colIndex)
    {
        switch(colIndex){
            case 0:
                return 92;
            case 1:
                return 87;
            default:
                return super.getPreferredColumnWidth(colIndex);
        }
    }

    public String getColumnName(final int colIndex)
    {
        switch(colIndex){
            case 0:
                return "Заголовок";
            case 1:
                return "состояние";
            default:
                return super.getColumnName(colIndex);
        }
    }

    public Class getColumnClass(int colIndex)
    {
        switch(colIndex){
            case 0:
                return String.class;
            case 1:
                return String.class;
            default:
                return super.getColumnClass(colIndex);
        }
    }

    /**
     * An index outside 0..size-1 makes ArrayList.get throw IndexOutOfBoundsException.
     */
    private synchronized JInternalFrame getFrameAtRow(final int row)
    {
        return (JInternalFrame)arr.get(row);
    }

    public synchronized Object getValueAt(final int rowIndex, final int colIndex)
    {
            final JInternalFrame f = getFrameAtRow(rowIndex);
            switch(colIndex){
                case 0:
                    return f.getTitle();
                case 1:
                    // The state column is read live from the frame on each call, not cached.
                    return f.isIcon() ? "свёрнуто" : "открыто";
                default:
                    return super.getValueAt(rowIndex, colIndex);
            }
    }
}
