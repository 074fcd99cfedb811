/*
 * Stand-in for the Flanagan library's CubicSpline, which no package registry serves: only the
 * members that this program calls, handing the work on to commons-math's SplineInterpolator.
 */
package flanagan.interpolation;

import org.apache.commons.math.ArgumentOutsideDomainException;
import org.apache.commons.math.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math.analysis.polynomials.PolynomialSplineFunction;

/**
 * A natural cubic spline through the points (x[i], y[i]); x must be strictly increasing.
 */
public class CubicSpline {

    private final PolynomialSplineFunction spline;

    public CubicSpline(double[] x, double[] y) {
        spline = new SplineInterpolator().interpolate(x, y);
    }

    public double interpolate(double x) {
        try {
            return spline.value(x);
        } catch (ArgumentOutsideDomainException ex) {
            throw new IllegalArgumentException(ex);
        }
    }
}
