create sequence BOLETO_SEQ start 1 increment 1;
create sequence ENTRY_SEQ start 1 increment 1;
create sequence ENTRYDOC_SEQ start 1 increment 1;
create sequence HISTORICO_SEQ start 1 increment 1;
create sequence INUTILIZACAO_SEQ start 1 increment 1;
create sequence OUTPUTQUEUE_SEQ start 1 increment 1;
create sequence OUTPUTQUEUEDOC_SEQ start 1 increment 1;
create sequence RET_SEQ start 1 increment 50;
create sequence SEFAZMESSAGE_SEQ start 1 increment 1;
create sequence TRACKING_SEQ start 1 increment 1;
create sequence WORKFLOW_SEQ start 1 increment 1;

    create table ANEXOEMITENTE (
       CODEMI int4 not null,
        CERTIFICADO bytea,
        SENHA varchar(255),
        primary key (CODEMI)
    );

    create table BOLETO (
       CODBOLETO int8 not null,
        FEBRABAN int4,
        DADOS bytea,
        IMPRESSO boolean,
        MODELO int4,
        NROVIAS int4,
        ORDEM int4,
        CHAVE varchar(255),
        primary key (CODBOLETO)
    );

    create table CANCELAMENTONFSE (
       CHAVE varchar(255) not null,
        CHAVEDOC varchar(255),
        DATARECEBIMENTO timestamp,
        DATAULTALT timestamp,
        MOTIVO varchar(10485760),
        PROTOCOLO varchar(255),
        SERIE varchar(255),
        STATUS varchar(255),
        STATUSPREF varchar(255),
        TENTEMAIL int4,
        TENTRETORNO int4,
        TPAMB int4,
        XMLENVIO bytea,
        XMLENVIOEXT bytea,
        XMLENVIOTELNOLIA bytea,
        XMLENVIOTOTVS bytea,
        XMLRETORNO bytea,
        CHAVENFSE varchar(255),
        CODEMI int4,
        CODFILA int4,
        primary key (CHAVE)
    );

    create table CONFIG (
       CODE varchar(255) not null,
        CONVERTER varchar(255),
        DESCRIPTION varchar(255),
        LASTUPDATED timestamp,
        NAME varchar(255),
        VALUE varchar(255),
        primary key (CODE)
    );

    create table EMITENTE (
       CODEMI int4 not null,
        ATIVO boolean,
        CNPJ int8,
        CODMUN int4,
        INSCMUN varchar(255),
        CNPJEDI varchar(255),
        METODOHTTP varchar(255),
        SCHEMAPKG varchar(255),
        SCRERROCANC varchar(255),
        SCRERROENVIO varchar(255),
        SCRAUTORIZADA varchar(255),
        SCRCANCELADA varchar(255),
        SCRDENEGADA varchar(255),
        SCRREJEITADA varchar(255),
        SENHAERP varchar(255),
        TPAMB varchar(255),
        TPDOCCANCEDI varchar(255),
        TPDOCEMISSAOEDI varchar(255),
        TPRETCANC varchar(255),
        TPRETDOC varchar(255),
        URLERP varchar(255),
        URLERROCANC varchar(255),
        URLERROENVIO varchar(255),
        URLAUTORIZADA varchar(255),
        URLCANCELADA varchar(255),
        URLDENEGADA varchar(255),
        URLREJEITADA varchar(255),
        USUARIOERP varchar(255),
        UF int2,
        primary key (CODEMI)
    );

    create table ENTRY (
       ID int8 not null,
        APPMSGID varchar(255),
        APPNAME varchar(255),
        CREATIONDATE timestamp,
        DOCIDENTIFIER varchar(255),
        ERRORDESCRIPTION varchar(255),
        EXTENSION varchar(255),
        LOGIN varchar(255),
        OWNERIDENTIFIER varchar(255),
        PROCESSINGDATE timestamp,
        STATUS int4,
        TYPE int4,
        DOCID int8,
        primary key (ID)
    );

    create table ENTRYDOC (
       ID int8 not null,
        MESSAGE bytea,
        primary key (ID)
    );

    create table FILA (
       CODFILA int4 not null,
        DESCRICAO varchar(255),
        PASTARETORNO varchar(255),
        primary key (CODFILA)
    );

    create table FILANFSE (
       CODFILA int4 not null,
        primary key (CODFILA)
    );

    create table FORNECEDORXSD (
       CODFORNECEDOR int4 not null,
        DESCRICAO varchar(255),
        USEMAP boolean,
        XSD varchar(255),
        XSLMAP bytea,
        primary key (CODFORNECEDOR)
    );

    create table HISTORICO (
       CODHIST int8 not null,
        CHAVE varchar(255),
        DATAHIST timestamp,
        DETALHE varchar(10485760),
        MESSAGE varchar(2000),
        QUANTIDADE int4,
        STATUS varchar(255),
        CODEMI int4,
        primary key (CODHIST)
    );

    create table IMPDANFSE (
       CHAVE varchar(255) not null,
        CODEMI int4 not null,
        DATIMP timestamp not null,
        primary key (CHAVE, CODEMI, DATIMP)
    );

    create table INUTNFSE (
       CODINUT int8 not null,
        MODELO int4,
        NUMFIN int8,
        NUMINI int8,
        CODEMI int4,
        primary key (CODINUT)
    );

    create table LOTENFSE (
       NUMLOTE int4 not null,
        DADOS bytea,
        DATAGERACAO timestamp,
        DATARECEBIMENTO timestamp,
        DATAULTALT timestamp,
        MOTIVO varchar(10485760),
        NUMRECIBO varchar(255),
        QTDTENTATIVAS int4,
        STATUS varchar(255),
        UF int4,
        XMLRECIBO bytea,
        CODEMI int4 not null,
        primary key (CODEMI, NUMLOTE)
    );

    create table LOTENFSE_DOC (
       CODEMI int4 not null,
        NUMLOTE int4 not null,
        CHAVE varchar(255) not null
    );

    create table LOTENUMBER (
       CODEMI int4 not null,
        NUMLOTE int4,
        primary key (CODEMI)
    );

    create table MUNICIPIO (
       CODMUN int4 not null,
        NOME varchar(255),
        UF varchar(255),
        primary key (CODMUN)
    );

    create table NFSE (
       CHAVE varchar(255) not null,
        TPAMB int4,
        APPMSGID varchar(255),
        CHAVENFSE varchar(255),
        CODMSGPREF varchar(255),
        DADOSENVIO bytea,
        DADOSEXT bytea,
        DADOSORIG bytea,
        DADOSRETORNO bytea,
        DADOSTELNOLIA bytea,
        DADOSTOTVS bytea,
        DATAEMISSAO timestamp,
        DATARECEBIMENTO timestamp,
        DATAULTALT timestamp,
        EMAILS varchar(10485760),
        MSGPREF varchar(10485760),
        MOTIVO varchar(10485760),
        MUNPRESTACAO varchar(255),
        MUNTOMADOR varchar(255),
        NUMRPS int8,
        NUMNFSE int8,
        PROTENVIO varchar(255),
        PROTRECEB varchar(255),
        QTDIMPRESSOES int4,
        RETORNOENVIADO boolean,
        SCHEMAXSD varchar(255),
        SERIE varchar(255),
        STATUS varchar(255),
        STATUSPREF varchar(255),
        TENTEMAIL int4,
        TPENVIO char(1),
        TPIMP char(1),
        TPINTEGRACAO varchar(255),
        URLIMP varchar(10485760),
        XMLNFSE bytea,
        CHAVECANC varchar(255),
        CODEMI int4,
        CODFILA int4,
        primary key (CHAVE)
    );

    create table OUTPUTQUEUE (
       ID int4 not null,
        APPNAME varchar(255),
        CREATIONDATE timestamp,
        DOCIDENTIFIER varchar(255),
        ERRORDESCRIPTION varchar(255),
        NGLASTUPDATE timestamp,
        PROCESSINGDATE timestamp,
        STATUS int4,
        DOCID int8,
        primary key (ID)
    );

    create table OUTPUTQUEUEDOC (
       ID int8 not null,
        MESSAGE bytea,
        primary key (ID)
    );

    create table PARAMETROSISTEMA (
       CODPARAM int4 not null,
        DOMAIN varchar(255),
        PROXYPASSWORD varchar(255),
        PORT int4,
        SERVER varchar(255),
        PROXYUSER varchar(255),
        primary key (CODPARAM)
    );

    create table PREFEITURA (
       CODPREF int4 not null,
        CODIBGE int4,
        NOME varchar(255),
        URLHOMOCANCELAMENTO varchar(255),
        URLHOMOCONSLOTE varchar(255),
        URLHOMOCONSSITLOTE varchar(255),
        URLHOMORECEPCAO varchar(255),
        URLHOMOSINCRONISMO varchar(255),
        URLPRODCANCELAMENTO varchar(255),
        URLPRODCONSLOTE varchar(255),
        URLPRODCONSSITLOTE varchar(255),
        URLPRODRECEPCAO varchar(255),
        URLPRODSINCRONISMO varchar(255),
        CODFORNECEDOR int4,
        primary key (CODPREF)
    );

    create table REGRAINTEGRACAO (
       CODREGRA int4 not null,
        VALORPADRAO varchar(255),
        MASCARA varchar(255),
        REMOVER boolean,
        TAG varchar(255),
        GRUPO varchar(255),
        GRUPOPARA varchar(255),
        TAGPARA varchar(255),
        TAMANHO int4,
        VALORDE varchar(255),
        VALORPARA varchar(255),
        CODEMI int4,
        primary key (CODREGRA)
    );

    create table RETDOC (
       CODRET int8 not null,
        CHNFE varchar(255),
        CNPJ int8,
        NNFFIN int8,
        NNFINI int8,
        DOCRET varchar(10485760),
        SERIE varchar(255),
        STATUS int4,
        TIPDOC int4,
        primary key (CODRET)
    );

    create table SEFAZMESSAGE (
       CODMSG int8 not null,
        COMMDATE timestamp,
        CONTENT bytea,
        FLOWTYPE varchar(255),
        MESSAGEID varchar(255),
        MESSAGETYPE varchar(255),
        URL varchar(10485760),
        XSD varchar(255),
        CODEMI int4,
        CODMUN int4,
        primary key (CODMSG)
    );

    create table TRACKING (
       CODTRACK int8 not null,
        CREATIONDATE timestamp,
        DOCIDENTIFIER varchar(255),
        DOCUMENTNUMBER int8,
        LOGIN varchar(255),
        OWNERIDENTIFIER int8,
        PROCESSINGDATE timestamp,
        PROCESSINGTYPE varchar(255),
        REGISTERDATE date,
        SERIALNUMBER varchar(255),
        STATUS varchar(255),
        TYPE int4,
        primary key (CODTRACK)
    );

    create table WORKFLOW (
       ID int4 not null,
        CREATIONDATE timestamp,
        DESCRIPTION varchar(255),
        DUEDATE timestamp,
        EXECUTIONCOUNT int4,
        LASTUPDATE timestamp,
        PROCESS varchar(255),
        PROPERTIES varchar(255),
        STATUS varchar(255),
        TARGET varchar(255),
        TARGETID int4,
        CODEMI int4,
        primary key (ID)
    );

    alter table BOLETO 
       add constraint FKpeep80x9kyppac5bik7du77lb 
       foreign key (CHAVE) 
       references NFSE;

    alter table CANCELAMENTONFSE 
       add constraint FKrxhvwi71o7js7uoltu3tyq3mj 
       foreign key (CHAVENFSE) 
       references NFSE;

    alter table CANCELAMENTONFSE 
       add constraint FK1hc0kw2qh5uu9yiy9ln0y4jv9 
       foreign key (CODEMI) 
       references EMITENTE;

    alter table CANCELAMENTONFSE 
       add constraint FKgdchcf0f6f16osu7nqcm18qws 
       foreign key (CODFILA) 
       references FILA;

    alter table ENTRY 
       add constraint FK6bj7udjcl0fr1rg1v0f2sochf 
       foreign key (DOCID) 
       references ENTRYDOC;

    alter table FILANFSE 
       add constraint FK8kig3lmsvv96sml3khcsy00u6 
       foreign key (CODFILA) 
       references FILA;

    alter table HISTORICO 
       add constraint FKp2nxs4kwkt43oklhoqn966akp 
       foreign key (CODEMI) 
       references EMITENTE;

    alter table INUTNFSE 
       add constraint FKq72wixbws9sycc4pnkb91t1ft 
       foreign key (CODEMI) 
       references EMITENTE;

    alter table LOTENFSE 
       add constraint FKmvpwphs6slp2aem2ag1mqym12 
       foreign key (CODEMI) 
       references EMITENTE;

    alter table LOTENFSE_DOC 
       add constraint FKg6je6x3fihr73qj1dq5nwidap 
       foreign key (CHAVE) 
       references NFSE;

    alter table LOTENFSE_DOC 
       add constraint FK9odp66d2nxppqyssv9wopo8n4 
       foreign key (CODEMI, NUMLOTE) 
       references LOTENFSE;

    alter table NFSE 
       add constraint FKpd7r2ds8d5am5m1tr6q4ye9j9 
       foreign key (CHAVECANC) 
       references CANCELAMENTONFSE;

    alter table NFSE 
       add constraint FK3si2cds3084keg7ut04rbavsb 
       foreign key (CODEMI) 
       references EMITENTE;

    alter table NFSE 
       add constraint FKgsgbb4ocfqhxb363m237hw23v 
       foreign key (CODFILA) 
       references FILA;

    alter table OUTPUTQUEUE 
       add constraint FKpl5bhbr43v8mybhc0udy5hi95 
       foreign key (DOCID) 
       references OUTPUTQUEUEDOC;

    alter table PREFEITURA 
       add constraint FKdf31eo4bgyxplwo8jrcfpax92 
       foreign key (CODFORNECEDOR) 
       references FORNECEDORXSD;

    alter table REGRAINTEGRACAO 
       add constraint FKgm7u53gc8gdbuhg303dkvemut 
       foreign key (CODEMI) 
       references EMITENTE;

    alter table SEFAZMESSAGE 
       add constraint FKbt4nnj2frknj3curmr995gp76 
       foreign key (CODEMI) 
       references EMITENTE;

    alter table SEFAZMESSAGE 
       add constraint FKi876vsnr21wstgrgdlcrdl0c3 
       foreign key (CODMUN) 
       references MUNICIPIO;

    alter table WORKFLOW 
       add constraint FK6x157v17kc1w3clknp2gr7n9t 
       foreign key (CODEMI) 
       references EMITENTE;

    insert into PARAMETROSISTEMA (CODPARAM, PORT) values (1, 0)
