package b.b.b.a.a;

/**
 * Stand-in for the ad service's request: field a is what a load is given; built by d.a_2.
 */
public class d {
    public final Object a;

    d(Object content) {
        this.a = content;
    }

    /**
     * Builds a request.
     */
    public static class a_2 {
        public d a() {
            return new d(new Object());
        }
    }
}
