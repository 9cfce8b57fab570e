package ani;

public class GraphicalButtonCheckboxButtonGroupException
		extends RuntimeException {
}
