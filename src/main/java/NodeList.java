/**
 * Keeps Actors in a doubly linked chain through the prev and next links stored in the actors
 * themselves, with head, tail and a count. It also has one cursor, made of index and current, for
 * walking the list: reset, then repeated moveNext and getCurrent calls. add appends at the tail
 * and leaves the cursor alone. removeCurrent unlinks the cursor's node and steps the cursor back,
 * so the walk can go on. Both removal paths release the actor and clear its links. unlink, which
 * clear uses, also resets the cursor.
 */
final class NodeList {

    private Actor head;
    private Actor tail;
    private Actor current;
    private int count;
    private int index;

    public NodeList() {
        this.count = 0;
        this.head = null;
        this.tail = null;
        this.index = -1;
        this.current = null;
    }

    public final void clear() {

        while (this.count > 0) {
            unlink(this.tail);
        }
    }

    public final void reset() {

        this.index = -1;
        this.current = null;
    }

    public final boolean moveNext() {
        if ((this.index < this.count - 1) && (this.index > -1)) {
            this.index += 1;
            this.current = this.current.getNext();
            return true;
        }
        if (this.index == -1) {
            this.index += 1;
            this.current = this.head;
            return true;
        }
        return false;
    }

    public final Actor getCurrent() {

        return this.current;
    }

    public final int getCount() {

        return this.count;
    }

    private void unlink(Actor inObj) {

        if (inObj.getPrev() != null && inObj.getNext() != null) {
            inObj.getPrev().setNext(inObj.getNext());
            inObj.getNext().setPrev(inObj.getPrev());
        }
        else {
            if (inObj.getPrev() == null && inObj.getNext() == null) {
                this.head = null;
                this.tail = null;
                this.reset();
                inObj.release();

                inObj.prev = null;
                inObj.next = null;
                this.count = 0;
                return;
            }
            else if (inObj == this.tail) {
                inObj.getPrev().setNext(null);
                this.tail = inObj.getPrev();
            }
            else if (inObj == this.head) {
                inObj.getNext().setPrev(null);
                this.head = inObj.getNext();
            }
            else {
                return;
            }
        }

        this.reset();
        inObj.release();

        inObj.prev = null;
        inObj.next = null;
        this.count -= 1;
    }

    public final void removeCurrent() {

        final Actor obj = this.getCurrent();

        if (obj.getPrev() != null && obj.getNext() != null) {
            obj.getPrev().setNext(obj.getNext());
            obj.getNext().setPrev(obj.getPrev());
        }
        else {
            if (obj.getPrev() == null && obj.getNext() == null) {
                this.head = null;
                this.tail = null;
                this.current = obj.getPrev();
                this.index -= 1;
                this.index = -1;

                obj.release();

                obj.prev = null;
                obj.next = null;
                this.count = 0;
                return;
            }
            else if (obj == this.tail) {
                obj.getPrev().setNext(null);
                this.tail = obj.getPrev();
            }
            else if (obj == this.head) {
                obj.getNext().setPrev(null);
                this.head = obj.getNext();
            }
            else {
                return;
            }
        }

        this.current = obj.getPrev();
        this.index -= 1;

        obj.release();

        obj.prev = null;
        obj.next = null;
        this.count -= 1;
    }

    public final Actor add(Actor newObj) {

        if (this.count == 0) {
            this.head = newObj;
        }

        newObj.setPrev(this.tail);
        newObj.setNext(null);

        if (this.tail != null) {
            this.tail.setNext(newObj);
        }

        this.tail = newObj;
        this.count += 1;

        return newObj;
    }
}
