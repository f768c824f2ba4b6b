// Stand-in for android.arch.lifecycle ViewModelStore (lifecycle 1.1, not served): ViewModels by key, cleared together.
package android.arch.lifecycle;

import java.util.HashMap;
import java.util.Map;

public class ViewModelStore {

    private final Map<String, ViewModel> models = new HashMap<>();

    void put(String key, ViewModel model) {
        ViewModel old = models.put(key, model);
        // The library calls onCleared on any replaced model, even the same instance.
        if (old != null && old != model) {
            old.onCleared();
        }
    }

    ViewModel get(String key) {
        return models.get(key);
    }

    public void clear() {
        for (ViewModel model : models.values()) {
            model.onCleared();
        }
        models.clear();
    }
}
