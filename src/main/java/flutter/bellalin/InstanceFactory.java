/*
 * Builds LoginManager's lazy singleton: Kotlin's lazy calls invoke once, on the first getInstance,
 * and then reuses that object.
 */
package flutter.bellalin;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class InstanceFactory extends Lambda<LoginManager> implements Function0<LoginManager> {

    /**
     * This shared instance is the one handed to LazyKt.lazy.
     */
    public static final InstanceFactory INSTANCE = new InstanceFactory();

    public InstanceFactory() {
        super(0);
    }

    @Override
    public final LoginManager invoke() {
        return new LoginManager();
    }
}
