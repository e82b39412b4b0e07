/*
 * Empty class body: declares no fields, methods or behaviour.
 */
package deprecated;

public class ExtendedPrediction{

}
