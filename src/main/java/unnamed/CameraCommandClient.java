package unnamed;

/** The camera's HTTP commands and notification socket, as NvtKitFacade names them: CameraApi. */
class CameraCommandClient extends CameraApi {
}
