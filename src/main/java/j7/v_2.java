package j7;

import java.io.IOException;

import m7.g_2;
import r7.a_2;
import r7.b_2;
import r7.c_2;

public abstract class v_2<T> {
    public abstract T b(a_2 reader) throws IOException;

    /**
     * Wraps this adapter so nulls pass through. On read, a b_2.NULL token triggers y0 and yields
     * null. On write, a null value calls c0 instead of delegating.
     */
    public final v_2<T> a() {
        return new v_2<T>() {
            @Override
            public T b(a_2 in) throws IOException {
                if(in.D0() == b_2.NULL) {
                    in.y0();
                    return null;
                }

                return v_2.this.b(in);
            }

            @Override
            public void d(c_2 out, T value) throws IOException {
                if(value == null) {
                    out.c0();
                }
                else {
                    v_2.this.d(out, value);
                }
            }
        };
    }

    /**
     * An IOException from writing into the g_2 is rethrown unchecked as k_2, so callers need no
     * checked handling.
     */
    public final j_2 c(T value) {
        try {
            g_2 writer = new g_2();
            this.d(writer, value);
            return writer.J0();
        }
        catch(IOException e) {
            throw new k_2(e);
        }
    }

    public abstract void d(c_2 writer, T value) throws IOException;
}
