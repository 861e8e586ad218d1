/*
 * Checks that InitializerViewModelFactory builds a ViewModel only for a class registered through a
 * ViewModelInitializer, passing it the extras given to ViewModelProvider. It also checks that
 * MutableCreationExtras copies the extras it starts from, so later sets on either side stay apart.
 */
package viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import org.junit.Test;

public class InitializerViewModelFactoryTest {
    /**
     * The anonymous subclass makes a key object of its own, and values set under it are looked up
     * by that same object.
     */
    static final CreationExtras.Key<String> NAME = new CreationExtras.Key<String>() { };

    static class Named extends ViewModel {
        final String name;
        Named(String name) { this.name = name; }
    }

    static class Other extends ViewModel { }

    @Test
    public void createsRegisteredModelAndRejectsUnregisteredClass() {
        MutableCreationExtras extras = new MutableCreationExtras();
        extras.set(NAME, "cart");
        ViewModelProvider provider = new ViewModelProvider(new ViewModelStore(),
                new InitializerViewModelFactory(new ViewModelInitializer<>(Named.class, e -> new Named(e.get(NAME)))),
                extras);
        assertEquals("cart", provider.get(Named.class).name);
        // Asking for a class that has no initializer throws, and the message ends with that
        // class's full name.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> provider.get(Other.class));
        assertEquals("No initializer set for given class " + Other.class.getName(), e.getMessage());
    }

    @Test
    public void mutableExtrasKeepWhatIsSetAndCopyTheInitialOnes() {
        MutableCreationExtras first = new MutableCreationExtras();
        first.set(NAME, "a");
        MutableCreationExtras copy = new MutableCreationExtras(first);
        copy.set(NAME, "b");
        // Setting b on the copy leaves the source at a, and a second copy made afterwards still
        // starts from a.
        assertEquals("a", first.get(NAME));
        assertEquals("b", copy.get(NAME));
        assertEquals("a", new MutableCreationExtras(first).get(NAME));
    }
}
