import javax.swing.AbstractSpinnerModel;

/**
 * This class is a model for a JSpinner that "spins" through powers of 2
 * suitable for the length number of values in a waveform.
 *
 * <pre>
 * Powers of 2:  1,2,4,8,16,32,64...
 * ...be sure they are powers of 2 !!
 * </pre>
 *
 * Values range from 1 to 2^24; the default is 2^9.
 */
public class FTableSpinnerModel extends AbstractSpinnerModel {

    /**
     * Starts at 2^9 = 512. No change event fires for this initial value.
     */
    int currentValue = 512;

    //Return the buffer size in units of samples
    public Object getValue() {
        return new Integer(currentValue);
    }


    public void setValue(Object value) {
        if (!(value instanceof Integer)) {
            throw new IllegalArgumentException("Values of " +
                                               "FTableSpinnerModel " +
                                               "must be of class Integer.");
        }
        else {
            int intValue = ((Integer)value).intValue();

            // 16777216 is 2^24. Anything outside 1..2^24 or not a power of two is rejected, and
            // the current value stays as it was.
            if (FJenieMath.powerOfTwo(intValue) && (intValue >= 1) && (intValue <= 16777216)) {
                currentValue = intValue;
                fireStateChanged();
                return;
            }
            else {
                throw new IllegalArgumentException("Values of " +
                                                   "FTableSpinnerModel " +
                                                   "must be powers of 2 "+
                                                   "less than or equal to 16777216.");
            }
        }
    }


    /**
     * Returning null at a bound makes the spinner arrow do nothing. From 512, next is 1024 and
     * previous is 256.
     */
    public Object getNextValue() {
        if (currentValue == 16777216) {
            return null;
        }
        else {
            return new Integer(currentValue * 2);
        }
    }

    public Object getPreviousValue() {
        if (currentValue == 1) {
            return null;
        }
        else {
            return new Integer(currentValue / 2);
        }
    }
}
