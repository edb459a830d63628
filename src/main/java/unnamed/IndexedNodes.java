/*
 * Lets a Firebase database Node's children be iterated in the order of a NodeIndex when that index
 * applies. The sorted set is built lazily on the first iterator call and cached in indexed. The
 * KeyIndex case, and the case where the index applies to no child, both store the shared EMPTY
 * set, which iterator treats as meaning the node's own order. forNode picks PriorityIndex.
 */
package unnamed;

import com.google.firebase.database.collection.ImmutableSortedSet;
import com.google.firebase.database.snapshot.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class IndexedNodes implements Iterable<NamedNode> {
    public static final ImmutableSortedSet<NamedNode> EMPTY = new ImmutableSortedSet<>(Collections.emptyList(), null);

    public final NodeIndex indexFilter;
    public ImmutableSortedSet<NamedNode> indexed;
    public final Node node;

    /**
     * indexed is non-null after the first run, so the children are scanned at most once per
     * instance.
     */
    public final void buildIndex() {
        if (this.indexed == null) {
            // No sorted copy is built for KeyIndex; iteration falls back to the node's own order.
            if (this.indexFilter.equals(KeyIndex.getInstance())) {
                this.indexed = EMPTY;
                return;
            }

            List<NamedNode> list = new ArrayList<>();
            boolean flag = false;
            // Every child is copied into the list, even if only one child is covered by the index.
            // flag records whether at least one is covered.
            for (NamedNode namedNode : this.node) {
                flag = flag || this.indexFilter.isDefinedOn(namedNode.getNode());
                list.add(new NamedNode(namedNode.getName(), namedNode.getNode()));
            }
            if (flag) {
                // indexFilter is handed to the sorted set as its ordering, so children come out in
                // index order.
                this.indexed = new ImmutableSortedSet<>(list, this.indexFilter);
            } else {
                this.indexed = EMPTY;
            }
        }
    }

    @Override
    public Iterator<NamedNode> iterator() {
        buildIndex();
        // EMPTY acts as a sentinel here. A node with no children, or one the index does not cover,
        // therefore yields the node's own iterator.
        if (Equality.equal(this.indexed, EMPTY)) {
            return this.node.iterator();
        }
        return this.indexed.iterator();
    }

    public IndexedNodes(Node node2, NodeIndex index) {
        this.indexFilter = index;
        this.node = node2;
        this.indexed = null;
    }

    public Node getNode() {
        return this.node;
    }

    public static IndexedNodes forNode(Node node2) {
        return new IndexedNodes(node2, PriorityIndex.getInstance());
    }
}
