// Stand-in host's placeholder for a basedata value known only by its id until it is first read.
package standin;

public final class Ref {
    public final Object id;

    public Ref(Object id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
