package ru.sydatro.gui.swing.tree;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.tree.TreePath;

import ru.sydatro.util.datalg.tree.Aggregator;

/**
 * Дерево-модель, агрегирующая "узлы" по принципу parent-child в 
 * некоторых объектах с целью отображения дерева объектов.
 * Каждому отображаемому в дереве объекту соответствует узел
 * {@link Aggregator}.
 * <p>
 * TODO: нужно продумать следующие цельные проберы:
 * <ul>
 * <li>Правда ли не случится опасной инверсии блокировок при 
 * захвате блокировки где-нибудь в {@link Aggregator aggregator'ах}
 * и операциях с ними?
 * </ul>
 * @see Aggregator
 */
public class AggregatorsTreeModel extends AbstractTreeModel
{
   /**
    * Maps each displayed object (getAggrObject) to its Aggregator. The navigation methods take and
    * return these objects, never the Aggregators.
    */
   private final Aggregator rootNode;
   private final Map        obj2AggrMap;
   
   
   public AggregatorsTreeModel( Aggregator rootNode )
   {
      this.rootNode    = rootNode;
      this.obj2AggrMap = new HashMap();
      // Registration happens only here, once, over the whole subtree. Children added to an
      // aggregator later have no map entry, so lookups for them return null.
      register( rootNode );
   }

   /** Рекурсивная регистрация {@code aggregator'а} и его потомков. */
   private final synchronized void register( Aggregator aggregator ) {
      // Equal objects share one key, so the aggregator registered last wins.
      obj2AggrMap.put( aggregator.getAggrObject(), aggregator );
      Iterator it = aggregator.getChildrenOfAggregator().iterator(); 
      while ( it.hasNext() ) {
         register( (Aggregator)it.next() );
      }
   }
   
   protected synchronized Aggregator getAggregator4Obj( Object o ) {
      return (Aggregator)obj2AggrMap.get( o );
   }
   
   public synchronized Object getRoot() {
      return rootNode.getAggrObject();
   }

   public synchronized Object getChild( Object parent, int index )
   {
      // The parent must be a registered object; otherwise parentAggr is null and the call throws
      // NullPointerException.
      Aggregator parentAggr = getAggregator4Obj( parent );
      Object ret = 
         ((Aggregator)parentAggr.getChildrenOfAggregator().get( index )).getAggrObject();
      return ret;
   }

   public synchronized int getChildCount( Object parent )
   {
      Aggregator parentAggr = getAggregator4Obj( parent );
      return parentAggr.getChildrenOfAggregator().size();
   }

   public synchronized int getIndexOfChild( Object parent, Object child )
   {
      Aggregator parentAggr = getAggregator4Obj( parent );
      Aggregator childAggr  = getAggregator4Obj( child );
      // indexOf compares aggregators, not objects. An unregistered child maps to null, which gives
      // -1 unless the list holds null.
      return parentAggr.getChildrenOfAggregator().indexOf( childAggr );
   }

   public synchronized boolean isLeaf( Object node )
   {
      Aggregator aggregator = getAggregator4Obj( node );
      if ( aggregator == null ) {
         aggregator = (Aggregator)node;
         if ( aggregator == null ) {
            System.out.println( "Aggregator for " + node + " IS NULL!!!" );
         }
      }
      return aggregator.getChildrenOfAggregator().isEmpty();
   }

   public void valueForPathChanged( TreePath path, Object newValue )
   {
      System.out.println( "valueForPathChanged called!!!!" );
      
   }
}
