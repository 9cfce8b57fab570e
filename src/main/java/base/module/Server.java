package base.module;

public class Server {
}
