/*
 * Holds a selected section number and derives a greeting title from it through a LiveData mapping.
 */
package app.tabs;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import androidx.lifecycle.MutableLiveData;

public class SectionViewModel extends ViewModel {

    private MutableLiveData<Integer> selectedSection = new MutableLiveData<>();
    /**
     * Recomputed whenever the selected number changes while observed; section 2 gives "Hello world
     * from section: 2".
     */
    private LiveData<String> sectionTitle = Transformations.map(selectedSection, new Function<Integer, String>() {
        public String buildTitle(Integer sectionNumber) {
            return "Hello world from section: " + sectionNumber;
        }

        @Override
        public String apply(Integer input) {
            return buildTitle(input);
        }
    });


}
