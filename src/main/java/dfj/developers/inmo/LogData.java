package dfj.developers.inmo;

//Esta clase crear un SingleTon para el Login. o Global
public class LogData {
    //Este le dice a la instacia si esta logueada o no.
    private boolean logeado = false;
    //Atributo Logdata
    private static LogData instance;

    /**
     * Independent of GlobalsVar's logueado; callers keep both in step.
     */
    public void setLogeado(boolean logeado){
        this.logeado = logeado;
    }

    //Si estoy logueado devuelve true
    public boolean isLogeado(){
        return this.logeado;
    }

    /**
     * Created lazily on first call; synchronized so two threads cannot create two instances.
     */
    public static synchronized LogData getInstance(){
        if(instance == null){
            instance = new LogData();
        }
        return instance;
    }
}
