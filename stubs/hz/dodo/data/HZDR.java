/* Stand-in for the hz.dodo framework's HZDR (not served by any registry): the base class of the
 * app's DR constants; the program uses none of its members. */
package hz.dodo.data;

public class HZDR {
}
