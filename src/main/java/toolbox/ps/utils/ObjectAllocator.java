/*
 * Pools objects in two singly linked lists threaded through AbstractNodeInPool's next link.
 * allocate moves a node from the free list, or a newly made one, onto the active list, and freeAll
 * returns every active node at once. Callers must stop using allocated nodes after freeAll, since
 * those nodes are cleared and handed out again, and must not change a node's next link.
 */
package toolbox.ps.utils;

public abstract class ObjectAllocator<T extends AbstractNodeInPool> {
    private T freeList = null;
    private T activeList = null;
    private int maxSize = 500;

    public ObjectAllocator(int maxSize) {
        this.maxSize = maxSize;
    }

    protected abstract T newInstance();

    public T allocate() {
        T node = null;
        if (freeList != null) {
            node = freeList;
            freeList = (T)freeList.getNext();
        } else {
            node = newInstance();
            node.clear();
        }

        node.setNext(activeList);
        activeList = node;
        return node;
    }

    public void freeAll() {
        while (activeList != null) {
            T node = activeList;
            activeList = (T)activeList.getNext();
            node.clear();
            node.setNext(freeList);
            freeList = node;        
        }

        T node = freeList;
        int count = 0;
        // Keeps only the front of the free list: the node reached after maxSize hops becomes the
        // tail, and later nodes become unreachable.
        while (node != null && count < maxSize) {
            node = (T)node.getNext();
            count++;
        }
        if (node != null) {
            node.setNext(null);
        }
    }

    public String toString() {
        int freeCount = 0;

        T node = freeList;
        while (node != null) {
            node = (T)node.getNext();
            freeCount++;
        }

        int activeCount = 0;
        node = activeList;
        while (node != null) {
            node = (T)node.getNext();
            activeCount++;
        }

        return new StringBuilder().append("FREE_COUNT: " ).append(freeCount).append("\n")
                    .append("ACTIVE_COUNT: ").append(activeCount).append("\n").toString();
    }
}
