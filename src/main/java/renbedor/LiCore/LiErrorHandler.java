package renbedor.LiCore;

/**
 * An error of the Renbedor SDK or an error answer of the back end, typed by a RenbedorResponse
 */
public class LiErrorHandler extends Exception {

	public enum RenbedorResponse {
		RESPONSE_SUCCESSFUL, COMMUNICATION_ERROR, RENBEDOR_CONFIG_NOT_FOUND, ERROR_PARSING_RENBEDOR_CONFIG_FILE,
		MISSING_LOCATION_PERMISSION, RECORD_NOT_FOUND, BAD_REQUEST
	}

	private final RenbedorResponse errorType;

	public LiErrorHandler(RenbedorResponse errorType) {
		this(errorType, errorType.name());
	}

	public LiErrorHandler(RenbedorResponse errorType, String message) {
		super(message);
		this.errorType = errorType;
	}

	public RenbedorResponse getErrorType() {
		return errorType;
	}
}
